#!/usr/bin/env python3
"""Build steps that Maven drives (pom.xml, exec-maven-plugin):
  prepare  unpack the AARs, link the resources with aapt (resources.py), mirror the sources that are in the build
  kotlin   compile the Kotlin sources (reading the Java ones) with a forked kotlinc, then add the AAR classes
  check    compile every source file, in the build or not, and write the errors under target/check/
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
JAVA = os.path.join(ROOT, "src/main/java")
STUBS = os.path.join(ROOT, "stubs")  # stubs/test holds the stand-ins that only tests use: a test source root (pom.xml)
OUT_OF_BUILD = os.path.join(ROOT, "build/out-of-build.txt")
# Copies of build output that aapt makes anew: never compiled.
NEVER = ("drataren/workmates/R.java",)


def unzip_aars(src, classes, res=None):
    """Each AAR's classes.jar and libs/*.jar go to one folder; its res/ and manifest to one folder each."""
    stamp = os.path.join(classes, ".done")
    if os.path.exists(stamp):
        return
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(src, "**/*.aar"), recursive=True)):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    tmp = os.path.join(T, "tmp.jar")
                    with open(tmp, "wb") as f:
                        f.write(z.read(n))
                    with zipfile.ZipFile(tmp) as j:
                        j.extractall(classes, [m for m in j.namelist() if m.endswith(".class") or m.endswith(".kotlin_module")])
                    os.remove(tmp)
                elif res and (n.startswith("res/") or n == "AndroidManifest.xml") and not n.endswith("/"):
                    z.extract(n, os.path.join(res, name))
    open(stamp, "w").close()


def out_of_build():
    return [l.strip() for l in open(OUT_OF_BUILD) if l.strip() and not l.startswith("#")]


def in_build(rel):
    return rel not in NEVER and not any(rel == p or rel.startswith(p.rstrip("/") + "/") for p in out_of_build())


def sources(root, keep=lambda rel: True):
    for d, _, files in os.walk(root):
        for f in files:
            if f.endswith((".java", ".kt")) and not re.search(r"\.\d+\.(java|kt)$", f):
                rel = os.path.relpath(os.path.join(d, f), root)
                if keep(rel):
                    yield rel


def mirror(dst=os.path.join(T, "in-build-src"), keep=in_build, generated=os.path.join(T, "generated-sources/r")):
    """Links to every source that is in the build (or that keep takes), the stand-ins and aapt's R classes."""
    shutil.rmtree(dst, ignore_errors=True)
    if not os.path.isdir(generated):  # before aapt has run, the first commit's R stands in
        keep = lambda rel, keep=keep: keep(rel) or rel in NEVER
    for root, take in [(JAVA, keep), (STUBS, lambda rel: not rel.startswith("test/")), (generated, lambda rel: True)]:
        if os.path.isdir(root):
            for rel in sources(root, take):
                os.makedirs(os.path.dirname(os.path.join(dst, rel)), exist_ok=True)
                os.symlink(os.path.join(root, rel), os.path.join(dst, rel))
    return dst


def classpath():
    return open(os.path.join(T, "compile-classpath.txt")).read().strip() + os.pathsep + os.path.join(T, "aar-classes")


def kotlinc(src, out, errors=None):
    """A forked kotlinc: the AAR classes must reach it from a folder of their own, not from its output folder."""
    args = ["-no-stdlib", "-no-reflect", "-jvm-target", "17", "-nowarn", "-Xsuppress-version-warnings",
            # android-all keeps the platform's hidden @android.annotation nullability, which the SDK's android.jar does not
            "-Xnullability-annotations=@android.annotation:ignore",
            "-d", out, "-cp", classpath()] + src
    argfile = out.rstrip("/") + ".args"
    with open(argfile, "w") as f:
        f.write("\n".join('"%s"' % a for a in args))
    cmd = ["java", "-Xmx6g", "-Xss8m", "-cp", os.path.join(T, "kotlinc/*"),
           "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + argfile]
    if errors:
        with open(errors, "w") as f:
            return subprocess.call(cmd, stdout=f, stderr=subprocess.STDOUT)
    return subprocess.call(cmd)


def kotlin():
    src = os.path.join(T, "in-build-src")
    out = os.path.join(T, "classes")
    os.makedirs(out, exist_ok=True)
    if any(f.endswith(".kt") for _, _, fs in os.walk(src) for f in fs):
        if kotlinc([src], out) != 0:
            sys.exit(1)
    shutil.copytree(os.path.join(T, "aar-classes"), out, dirs_exist_ok=True)


def check():
    """Compile all sources (the app too) and write the errors to target/check/{kotlin,java}-errors.txt."""
    d = os.path.join(T, "check")
    for sub in ("classes", "java-classes"):
        shutil.rmtree(os.path.join(d, sub), ignore_errors=True)
        os.makedirs(os.path.join(d, sub))
    sys.path.insert(0, os.path.dirname(__file__))
    import resources
    try:
        resources.link(ROOT, os.path.join(d, "aapt"), os.path.join(d, "r-new"))
        shutil.rmtree(os.path.join(d, "r"), ignore_errors=True)
        os.rename(os.path.join(d, "r-new"), os.path.join(d, "r"))
    except subprocess.CalledProcessError:
        print("aapt failed: the compile reads the R of the last aapt run that passed (else the first commit's R)")
    src = mirror(os.path.join(d, "src"), lambda rel: rel not in NEVER, os.path.join(d, "r"))
    kotlinc([src], os.path.join(d, "classes"), os.path.join(d, "kotlin-errors.txt"))
    with open(os.path.join(d, "java-files.txt"), "w") as f:
        f.write("\n".join(os.path.join(src, rel) for rel in sources(src) if rel.endswith(".java")))
    with open(os.path.join(d, "java-errors.txt"), "w") as f:
        subprocess.call(["javac", "-J-Xmx4g", "-nowarn", "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW", "-proc:none",
                         "-d", os.path.join(d, "java-classes"),
                         "-cp", os.path.join(d, "classes") + os.pathsep + classpath(), "@" + os.path.join(d, "java-files.txt")],
                        stdout=f, stderr=subprocess.STDOUT)


def prepare():
    unzip_aars(os.path.join(T, "aars"), os.path.join(T, "aar-classes"), os.path.join(T, "aar-res"))
    unzip_aars(os.path.join(T, "test-aars"), os.path.join(T, "test-aar-classes"))
    sys.path.insert(0, os.path.dirname(__file__))
    import resources
    resources.link(ROOT)
    mirror()


if __name__ == "__main__":
    {"prepare": prepare, "kotlin": kotlin, "check": check}[sys.argv[1]]()
