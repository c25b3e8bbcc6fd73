"""The resource step: links src/main/res with every AAR's res through Debian's aapt (v1).

- The AARs' res are copied and rewritten where aapt v1 rejects them as shipped.
- public.xml pins every resource that ships to the id that the first commit's R classes give it (drataren/workmates/R.java and
  the library R classes). aapt v1 wants attr as type 0x01, while those R classes have attr 0x7f04 and anim 0x7f01: aapt is handed
  the two type ids swapped, and the swap is undone in resources.arsc, the compiled XML and the generated R.
- Writes target/aapt/resources.ap_, the merged manifest, and R for drataren.workmates and each AAR package.
"""
import glob, os, re, shutil, struct, subprocess, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "{http://schemas.android.com/apk/res/android}"
R_CLASSES = ["drataren/workmates/R.java", "drataren/android/common/R.java", "drataren/android/redux/R.java",
             "drataren/android/storage/R.java", "drataren/android/utils/R.java"]
FILE_TYPES = {"anim", "animator", "color", "drawable", "font", "interpolator", "layout", "menu", "mipmap", "raw", "transition", "xml"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr", "bool": "bool",
              "integer": "integer", "array": "array", "string-array": "array", "integer-array": "array", "plurals": "plurals",
              "drawable": "drawable", "fraction": "fraction"}
SWAP = {0x01: 0x04, 0x04: 0x01}  # attr <-> anim


def pins(java):
    """(type, name) -> id from the first commit's R classes."""
    out = {}
    for rel in R_CLASSES:
        cls = None
        for line in open(os.path.join(java, rel)):
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                cls = m.group(1)
                continue
            m = re.match(r"\s*public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line) or \
                re.match(r"\s*(\w+)\.(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
            if m and len(m.groups()) == 3:
                out.setdefault((m.group(1), m.group(2)), int(m.group(3), 0))
            elif m and cls and cls != "styleable":
                out.setdefault((cls, m.group(1)), int(m.group(2), 0))
    return out


def defined(res):
    """(type, name) of every resource that src/main/res defines."""
    out = set()
    for d in glob.glob(os.path.join(res, "*")):
        kind = os.path.basename(d).split("-")[0]
        for f in glob.glob(os.path.join(d, "*")):
            if kind == "values":
                for e in ET.parse(f).getroot():
                    name = e.get("name")
                    if e.tag == "declare-styleable":
                        out.update(("attr", a.get("name")) for a in e if a.tag == "attr" and ":" not in a.get("name"))
                    elif e.tag == "item":
                        out.add((e.get("type"), name))
                    elif e.tag in VALUE_TAGS:
                        out.add((VALUE_TAGS[e.tag], name))
            elif kind in FILE_TYPES:
                out.add((kind, os.path.basename(f).split(".")[0]))
                if f.endswith(".xml"):
                    out.update(("id", i) for i in re.findall(r'@\+id/(\w+)', open(f, encoding="utf-8").read()))
    return out


def swapped(rid):
    t = (rid >> 16) & 0xff
    return (rid & 0xff00ffff) | (SWAP[t] << 16) if rid >> 24 == 0x7f and t in SWAP else rid


def public_xml(java, res, out):
    pinned, shipping = pins(java), defined(res)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (t, name), rid in sorted(pins(java).items()):
        if (t, name) in shipping:
            lines.append('  <public type="%s" name="%s" id="0x%08x" />' % (t, name, swapped(rid)))
    lines.append("</resources>")
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")


LANGUAGE = re.compile(r"^[a-z]+-([a-z]{2,3}|b\+.*)(-.*)?$")
VERSION = re.compile(r"-v(\d+)$")


def copy_aar_res(src, dst):
    """Copies an AAR's res, rewritten where aapt v1 rejects it; translations are left out."""
    ids = set()
    for d in sorted(glob.glob(os.path.join(src, "*"))):
        q = os.path.basename(d)
        v = VERSION.search(q)
        if LANGUAGE.match(q) or (v and int(v.group(1)) >= 30):
            continue
        os.makedirs(os.path.join(dst, q), exist_ok=True)
        for f in glob.glob(os.path.join(d, "*")):
            target = os.path.join(dst, q, os.path.basename(f))
            if not f.endswith(".xml"):
                shutil.copy(f, target)
                continue
            text = open(f, encoding="utf-8").read()
            ids.update(re.findall(r"@\+?id/([\w.]+)", text))
            if q.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                text = re.sub(r'(<declare-styleable[^>]*[^/]>)(.*?)(</declare-styleable>)', fix_styleable, text, flags=re.S)
            with open(target, "w", encoding="utf-8") as out:
                out.write(text)
    return ids


def fix_styleable(m):
    seen, body = set(), []
    for a in re.findall(r"<attr\b[^>]*?/>|<attr\b[^>]*>.*?</attr>", re.sub(r"<!--.*?-->", "", m.group(2), flags=re.S), flags=re.S):
        name = re.search(r'name="([^"]+)"', a).group(1)
        if name in seen:
            continue
        seen.add(name)
        if name.startswith("android:"):
            a = re.sub(r'\s+format="[^"]*"', "", a)
        body.append(a)
    return m.group(1) + "\n".join(body) + m.group(3)


def merge_manifest(app, aars, out, package):
    """The app manifest with each AAR's permissions and application components."""
    ET.register_namespace("android", ANDROID[1:-1])
    ET.register_namespace("tools", "http://schemas.android.com/tools")
    tree = ET.parse(app)
    root = tree.getroot()
    application = root.find("application")
    have = {(e.tag, e.get(ANDROID + "name")) for e in root.iter()}
    for m in sorted(glob.glob(os.path.join(aars, "*/AndroidManifest.xml"))):
        text = open(m, encoding="utf-8").read().replace("${applicationId}", package)
        lib = ET.fromstring(text)
        for e in lib:
            if e.tag in ("uses-permission", "permission") and (e.tag, e.get(ANDROID + "name")) not in have:
                root.insert(0, e)
                have.add((e.tag, e.get(ANDROID + "name")))
        for app_node in lib.findall("application"):
            for e in app_node:
                key = (e.tag, e.get(ANDROID + "name"))
                if key not in have:
                    application.append(e)
                    have.add(key)
                elif e.tag == "provider":  # one provider with the meta-data of all (androidx.startup)
                    mine = [p for p in application if p.tag == "provider" and p.get(ANDROID + "name") == key[1]][0]
                    names = {x.get(ANDROID + "name") for x in mine}
                    mine.extend(x for x in e if x.get(ANDROID + "name") not in names)
    for e in root.iter():
        for k in [k for k in e.attrib if k.startswith("{http://schemas.android.com/tools}")]:
            del e.attrib[k]
    tree.write(out, encoding="utf-8", xml_declaration=True)


# --- undoing the type-id swap in the linked binaries -------------------------------------------------------------------

def swap_values(data, start, end):
    """Swaps attr/anim ids in every aligned 32-bit reference between start and end."""
    for off in range(start, end - 3, 4):
        rid = struct.unpack_from("<I", data, off)[0]
        if rid >> 24 == 0x7f and (rid >> 16) & 0xff in SWAP:
            struct.pack_into("<I", data, off, swapped(rid))


def fix_arsc(data):
    data = bytearray(data)
    header_size = struct.unpack_from("<H", data, 2)[0]
    off = header_size
    off += struct.unpack_from("<I", data, off + 4)[0]  # the global string pool
    while off < len(data):
        ctype, hsize, size = struct.unpack_from("<HHI", data, off)
        if ctype == 0x0200:  # package
            type_strings = off + struct.unpack_from("<I", data, off + 268)[0]
            fix_type_strings(data, type_strings)
            sub = off + hsize
            while sub < off + size:
                stype, shsize, ssize = struct.unpack_from("<HHI", data, sub)
                if stype in (0x0201, 0x0202):  # type, type spec
                    if data[sub + 8] in SWAP:
                        data[sub + 8] = SWAP[data[sub + 8]]
                    if stype == 0x0201:
                        swap_values(data, sub + shsize, sub + ssize)
                sub += ssize
        off += size
    return bytes(data)


def fix_type_strings(data, pool):
    count = struct.unpack_from("<I", data, pool + 8)[0]
    offsets = pool + struct.unpack_from("<H", data, pool + 2)[0]
    if count >= 4:
        a, b = struct.unpack_from("<II", data, offsets)[0], struct.unpack_from("<I", data, offsets + 12)[0]
        struct.pack_into("<I", data, offsets, b)
        struct.pack_into("<I", data, offsets + 12, a)


def fix_xml(data):
    data = bytearray(data)
    off = struct.unpack_from("<H", data, 2)[0]
    while off < len(data):
        ctype, hsize, size = struct.unpack_from("<HHI", data, off)
        if ctype in (0x0180, 0x0102):  # resource map, start element
            swap_values(data, off + hsize, off + size)
        off += size
    return bytes(data)


def fix_apk(path):
    tmp = path + ".tmp"
    with zipfile.ZipFile(path) as zin, zipfile.ZipFile(tmp, "w") as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == "resources.arsc":
                data = fix_arsc(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                data = fix_xml(data)
            zout.writestr(info, data)
    os.replace(tmp, path)


def fix_r(folder):
    for f in glob.glob(os.path.join(folder, "**/R.java"), recursive=True):
        text = open(f).read()
        text = re.sub(r"0x7f0([14])", lambda m: "0x7f0" + ("4" if m.group(1) == "1" else "1"), text)
        with open(f, "w") as out:
            out.write(text)


def link(root, work=None, gen=None):
    t = os.path.join(root, "target")
    work = work or os.path.join(t, "aapt")
    gen = gen or os.path.join(t, "generated-sources/r")
    app_res = os.path.join(root, "src/main/res")
    assets = os.path.join(root, "src/main/assets")
    manifest = os.path.join(root, "src/main/AndroidManifest.xml")
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(os.path.join(work, "public/values"))
    aars = sorted(glob.glob(os.path.join(t, "aar-res/*")))
    res_dirs, packages, ids = [], [], set()
    for a in aars:
        pkg = ET.parse(os.path.join(a, "AndroidManifest.xml")).getroot().get("package")
        if os.path.isdir(os.path.join(a, "res")):
            dst = os.path.join(work, "res", os.path.basename(a))
            ids |= copy_aar_res(os.path.join(a, "res"), dst)
            res_dirs.append(dst)
            packages.append(pkg)
    if os.path.isdir(app_res):
        for f in glob.glob(os.path.join(app_res, "*/*.xml")):
            ids.update(re.findall(r"@\+?id/(\w+)", open(f, encoding="utf-8").read()))
    with open(os.path.join(work, "public/values/ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    public_xml(os.path.join(root, "src/main/java"), app_res, os.path.join(work, "public/values/public.xml"))
    merge_manifest(manifest, os.path.join(t, "aar-res"), os.path.join(work, "AndroidManifest.xml"), "drataren.workmates")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(work, "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(work, "public")]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "-F", os.path.join(work, "resources.ap_"), "--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    fix_apk(os.path.join(work, "resources.ap_"))
    fix_r(gen)
