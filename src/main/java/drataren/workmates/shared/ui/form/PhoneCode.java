/*
 * Holds a fixed table of countries, each with its ISO code, dialling code and full name, and
 * offers lookups into that table. Each PhoneCode stores its dialling code as bare digits, and
 * getDisplay adds the plus sign when building the shown text. The static phoneList is the one
 * piece of shared state. getIndexByCountryCode walks it to find a position, getByCountryCode turns
 * that position into the entry itself, and getCountrys copies the full names out in the same
 * order, so a position found by one method matches the other. No call order is required because
 * the table is built when the class loads.
 */
package drataren.workmates.shared.ui.form;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * A plain value holder with public, non-final fields and no validation. Every instance in
 * phoneList is shared by all callers, so changing a field on a returned entry changes what later
 * lookups and displays see.
 */
public class PhoneCode {
    /**
     * The arguments are ISO code, dialling code and full name, which is not the order the fields
     * are declared in. Each table row follows this argument order, so a row written in field order
     * would put the name into phoneCode.
     */
    public PhoneCode(String countryIsoCode, String phoneCode, String countryFullName) {
        this.countryIsoCode = countryIsoCode;
        this.phoneCode = phoneCode;
        this.countryFullName = countryFullName;
    }

    /**
     * Matched case-insensitively by getIndexByCountryCode. Every entry used by that search needs a
     * non-null value here, or the toUpperCase call in the loop throws NullPointerException.
     */
    public String countryIsoCode;
    /**
     * May mix an English name with the native name in parentheses, as in "Germany (Deutschland)".
     * getCountrys copies this string unchanged into its list.
     */
    public String countryFullName;
    /**
     * Digits only, without the plus sign, so "1" for the United States and "1684" for American
     * Samoa. Several entries share the same value, so it cannot identify a single country.
     */
    public String phoneCode;

    /**
     * Builds the label from the ISO code and the dialling code only. The full country name is left
     * out.
     */
    public String getDisplay() {
        // For the Germany entry this yields "DE +49", and for American Samoa it yields "AS +1684".
        // A null field shows up as the text "null" because Java string concatenation turns null
        // into that word.
        return this.countryIsoCode +" +"+this.phoneCode;
    }

    /**
     * The array order is shared by getIndexByCountryCode and getCountrys, so an index from one is
     * a position in the other. Inserting, removing or reordering entries shifts every index after
     * that point, including any index a caller has stored. The final modifier only fixes the array
     * reference: elements can still be replaced and entries mutated. Some dialling codes are shared
     * by several countries (both "CA" and "US" map to "1"). Lookup by dialling code is therefore
     * not one-to-one.
     */
    public static final PhoneCode phoneList[]=new PhoneCode[]{
            new PhoneCode("AF", "93", "Afghanistan (‫افغانستان‬‎)"),
            new PhoneCode("AL", "355", "Albania (Shqipëri)"),
            new PhoneCode("DZ", "213", "Algeria (‫الجزائر‬‎)"),
            new PhoneCode("AS", "1684", "American Samoa"),
            new PhoneCode("AD", "376", "Andorra"),
            new PhoneCode("AO", "244", "Angola"),
            new PhoneCode("AI", "1264", "Anguilla"),
            new PhoneCode("AG", "1268", "Antigua and Barbuda"),
            new PhoneCode("AR", "54", "Argentina"),
            new PhoneCode("AM", "374", "Armenia (Հայաստան)"),
            new PhoneCode("AW", "297", "Aruba"),
            new PhoneCode("AC", "247", "Ascension Island"),
            new PhoneCode("AU", "61", "Australia"),
            new PhoneCode("AT", "43", "Austria (Österreich)"),
            new PhoneCode("AZ", "994", "Azerbaijan (Azərbaycan)"),
            new PhoneCode("BS", "1242", "Bahamas"),
            new PhoneCode("BH", "973", "Bahrain (‫البحرين‬‎)"),
            new PhoneCode("BD", "880", "Bangladesh (বাংলাদেশ)"),
            new PhoneCode("BB", "1246", "Barbados"),
            new PhoneCode("BY", "375", "Belarus (Беларусь)"),
            new PhoneCode("BE", "32", "Belgium (België)"),
            new PhoneCode("BZ", "501", "Belize"),
            new PhoneCode("BJ", "229", "Benin (Bénin)"),
            new PhoneCode("BM", "1441", "Bermuda"),
            new PhoneCode("BT", "975", "Bhutan (འབྲུག)"),
            new PhoneCode("BO", "591", "Bolivia"),
            new PhoneCode("BA", "387", "Bosnia and Herzegovina (Босна и Херцеговина)"),
            new PhoneCode("BW", "267", "Botswana"),
            new PhoneCode("BR", "55", "Brazil (Brasil)"),
            new PhoneCode("IO", "246", "British Indian Ocean Territory"),
            new PhoneCode("VG", "1284", "British Virgin Islands"),
            new PhoneCode("BN", "673", "Brunei"),
            new PhoneCode("BG", "359", "Bulgaria (България)"),
            new PhoneCode("BF", "226", "Burkina Faso"),
            new PhoneCode("BI", "257", "Burundi (Uburundi)"),
            new PhoneCode("KH", "855", "Cambodia (កម្ពុជា)"),
            new PhoneCode("CM", "237", "Cameroon (Cameroun)"),
            new PhoneCode("CA", "1", "Canada"),
            new PhoneCode("CV", "238", "Cape Verde (Kabu Verdi)"),
            new PhoneCode("AN", "599", "Caribbean Netherlands"),
            new PhoneCode("KY", "1345", "Cayman Islands"),
            new PhoneCode("CF", "236", "Central African Republic (République centrafricaine)"),
            new PhoneCode("TD", "235", "Chad (Tchad)"),
            new PhoneCode("CL", "56", "Chile"),
            new PhoneCode("CN", "86", "China (中国)"),
            new PhoneCode("CO", "57", "Colombia"),
            new PhoneCode("KM", "269", "Comoros (‫جزر القمر‬‎)"),
            new PhoneCode("CD", "243", "Congo (DRC) (Jamhuri ya Kidemokrasia ya Kongo)"),
            new PhoneCode("CG", "242", "Congo (Republic) (Congo-Brazzaville)"),
            new PhoneCode("CK", "682", "Cook Islands"),
            new PhoneCode("CR", "506", "Costa Rica"),
            new PhoneCode("CI", "225", "Côte d’Ivoire"),
            new PhoneCode("HR", "385", "Croatia (Hrvatska)"),
            new PhoneCode("CU", "53", "Cuba"),
            new PhoneCode("CW", "599", "Curaçao"),
            new PhoneCode("CY", "357", "Cyprus (Κύπρος)"),
            new PhoneCode("CZ", "420", "Czech Republic (Česká republika)"),
            new PhoneCode("DK", "45", "Denmark (Danmark)"),
            new PhoneCode("DJ", "253", "Djibouti"),
            new PhoneCode("DM", "1767", "Dominica"),
            new PhoneCode("DO", "1809", "Dominican Republic (República Dominicana)"),
            new PhoneCode("EC", "593", "Ecuador"),
            new PhoneCode("EG", "20", "Egypt (‫مصر‬‎)"),
            new PhoneCode("SV", "503", "El Salvador"),
            new PhoneCode("GQ", "240", "Equatorial Guinea (Guinea Ecuatorial)"),
            new PhoneCode("ER", "291", "Eritrea"),
            new PhoneCode("EE", "372", "Estonia (Eesti)"),
            new PhoneCode("ET", "251", "Ethiopia"),
            new PhoneCode("FK", "500", "Falkland Islands (Islas Malvinas)"),
            new PhoneCode("FO", "298", "Faroe Islands (Føroyar)"),
            new PhoneCode("FJ", "679", "Fiji"),
            new PhoneCode("FI", "358", "Finland (Suomi)"),
            new PhoneCode("FR", "33", "France"),
            new PhoneCode("GF", "594", "French Guiana (Guyane française)"),
            new PhoneCode("PF", "689", "French Polynesia (Polynésie française)"),
            new PhoneCode("GA", "241", "Gabon"),
            new PhoneCode("GM", "220", "Gambia"),
            new PhoneCode("GE", "995", "Georgia (საქართველო)"),
            new PhoneCode("DE", "49", "Germany (Deutschland)"),
            new PhoneCode("GH", "233", "Ghana (Gaana)"),
            new PhoneCode("GI", "350", "Gibraltar"),
            new PhoneCode("GR", "30", "Greece (Ελλάδα)"),
            new PhoneCode("GL", "299", "Greenland (Kalaallit Nunaat)"),
            new PhoneCode("GD", "1473", "Grenada"),
            new PhoneCode("GP", "590", "Guadeloupe"),
            new PhoneCode("GU", "1671", "Guam"),
            new PhoneCode("GT", "502", "Guatemala"),
            new PhoneCode("GN", "224", "Guinea (Guinée)"),
            new PhoneCode("GW", "245", "Guinea-Bissau (Guiné Bissau)"),
            new PhoneCode("GY", "592", "Guyana"),
            new PhoneCode("HT", "509", "Haiti"),
            new PhoneCode("HN", "504", "Honduras"),
            new PhoneCode("HK", "852", "Hong Kong (香港)"),
            new PhoneCode("HU", "36", "Hungary (Magyarország)"),
            new PhoneCode("IS", "354", "Iceland (Ísland)"),
            new PhoneCode("IN", "91", "India (भारत)"),
            new PhoneCode("ID", "62", "Indonesia"),
            new PhoneCode("IR", "98", "Iran (‫ایران‬‎)"),
            new PhoneCode("IQ", "964", "Iraq (‫العراق‬‎)"),
            new PhoneCode("IE", "353", "Ireland"),
            new PhoneCode("IL", "972", "Israel (‫ישראל‬‎)"),
            new PhoneCode("IT", "39", "Italy (Italia)"),
            new PhoneCode("JM", "1876", "Jamaica"),
            new PhoneCode("JP", "81", "Japan (日本)"),
            new PhoneCode("JO", "962", "Jordan (‫الأردن‬‎)"),
            new PhoneCode("KZ", "7", "Kazakhstan (Казахстан)"),
            new PhoneCode("KE", "254", "Kenya"),
            new PhoneCode("KI", "686", "Kiribati"),
            new PhoneCode("KW", "965", "Kuwait (‫الكويت‬‎)"),
            new PhoneCode("KG", "996", "Kyrgyzstan (Кыргызстан)"),
            new PhoneCode("LA", "856", "Laos (ລາວ)"),
            new PhoneCode("LV", "371", "Latvia (Latvija)"),
            new PhoneCode("LB", "961", "Lebanon (‫لبنان‬‎)"),
            new PhoneCode("LS", "266", "Lesotho"),
            new PhoneCode("LR", "231", "Liberia"),
            new PhoneCode("LY", "218", "Libya (‫ليبيا‬‎)"),
            new PhoneCode("LI", "423", "Liechtenstein"),
            new PhoneCode("LT", "370", "Lithuania (Lietuva)"),
            new PhoneCode("LU", "352", "Luxembourg"),
            new PhoneCode("MO", "853", "Macau (澳門)"),
            new PhoneCode("MK", "389", "Macedonia (FYROM) (Македонија)"),
            new PhoneCode("MG", "261", "Madagascar (Madagasikara)"),
            new PhoneCode("MW", "265", "Malawi"),
            new PhoneCode("MY", "60", "Malaysia"),
            new PhoneCode("MV", "960", "Maldives"),
            new PhoneCode("ML", "223", "Mali"),
            new PhoneCode("MT", "356", "Malta"),
            new PhoneCode("MH", "692", "Marshall Islands"),
            new PhoneCode("MQ", "596", "Martinique"),
            new PhoneCode("MR", "222", "Mauritania (‫موريتانيا‬‎)"),
            new PhoneCode("MU", "230", "Mauritius (Moris)"),
            new PhoneCode("MX", "52", "Mexico (México)"),
            new PhoneCode("FM", "691", "Micronesia"),
            new PhoneCode("MD", "373", "Moldova (Republica Moldova)"),
            new PhoneCode("MC", "377", "Monaco"),
            new PhoneCode("MN", "976", "Mongolia (Монгол)"),
            new PhoneCode("ME", "382", "Montenegro (Crna Gora)"),
            new PhoneCode("MS", "1664", "Montserrat"),
            new PhoneCode("MA", "212", "Morocco (‫المغرب‬‎)"),
            new PhoneCode("MZ", "258", "Mozambique (Moçambique)"),
            new PhoneCode("MM", "95", "Myanmar (Burma) (မြန်မာ)"),
            new PhoneCode("NA", "264", "Namibia (Namibië)"),
            new PhoneCode("NR", "674", "Nauru"),
            new PhoneCode("NP", "977", "Nepal (नेपाल)"),
            new PhoneCode("NL", "31", "Netherlands (Nederland)"),
            new PhoneCode("NC", "687", "New Caledonia (Nouvelle-Calédonie)"),
            new PhoneCode("NZ", "64", "New Zealand"),
            new PhoneCode("NI", "505", "Nicaragua"),
            new PhoneCode("NE", "227", "Niger (Nijar)"),
            new PhoneCode("NG", "234", "Nigeria"),
            new PhoneCode("NU", "683", "Niue"),
            new PhoneCode("NF", "6723", "Norfolk Island"),
            new PhoneCode("MP", "1670", "Northern Mariana Islands"),
            new PhoneCode("KP", "850", "North Korea (조선 민주주의 인민 공화국)"),
            new PhoneCode("NO", "47", "Norway (Norge)"),
            new PhoneCode("OM", "968", "Oman (‫عُمان‬‎)"),
            new PhoneCode("PK", "92", "Pakistan (‫پاکستان‬‎)"),
            new PhoneCode("PW", "680", "Palau"),
            new PhoneCode("PS", "970", "Palestine (‫فلسطين‬‎)"),
            new PhoneCode("PA", "507", "Panama (Panamá)"),
            new PhoneCode("PG", "675", "Papua New Guinea"),
            new PhoneCode("PY", "595", "Paraguay"),
            new PhoneCode("PE", "51", "Peru (Perú)"),
            new PhoneCode("PH", "63", "Philippines"),
            new PhoneCode("PL", "48", "Poland (Polska)"),
            new PhoneCode("PT", "351", "Portugal"),
            new PhoneCode("PR", "1787", "Puerto Rico"),
            new PhoneCode("QA", "974", "Qatar (‫قطر‬‎)"),
            new PhoneCode("RE", "262", "Réunion (La Réunion)"),
            new PhoneCode("RO", "40", "Romania (România)"),
            new PhoneCode("RU", "7", "Russia (Россия)"),
            new PhoneCode("RW", "250", "Rwanda"),
            new PhoneCode("BL", "590", "Saint Barthélemy (Saint-Barthélemy)"),
            new PhoneCode("SH", "290", "Saint Helena"),
            new PhoneCode("KN", "1869", "Saint Kitts and Nevis"),
            new PhoneCode("LC", "1758", "Saint Lucia"),
            new PhoneCode("MF", "590", "Saint Martin (Saint-Martin (partie française))"),
            new PhoneCode("PM", "508", "Saint Pierre and Miquelon (Saint-Pierre-et-Miquelon)"),
            new PhoneCode("WS", "685", "Samoa"),
            new PhoneCode("SM", "378", "San Marino"),
            new PhoneCode("ST", "239", "São Tomé and Príncipe (São Tomé e Príncipe)"),
            new PhoneCode("SA", "966", "Saudi Arabia (‫المملكة العربية السعودية‬‎)"),
            new PhoneCode("SN", "221", "Senegal (Sénégal)"),
            new PhoneCode("RS", "381", "Serbia (Србија)"),
            new PhoneCode("SC", "248", "Seychelles"),
            new PhoneCode("SL", "232", "Sierra Leone"),
            new PhoneCode("SG", "65", "Singapore"),
            new PhoneCode("SX", "1721", "Sint Maarten"),
            new PhoneCode("SK", "421", "Slovakia (Slovensko)"),
            new PhoneCode("SI", "386", "Slovenia (Slovenija)"),
            new PhoneCode("SB", "677", "Solomon Islands"),
            new PhoneCode("SO", "252", "Somalia (Soomaaliya)"),
            new PhoneCode("ZA", "27", "South Africa"),
            new PhoneCode("KR", "82", "South Korea (대한민국)"),
            new PhoneCode("SS", "211", "South Sudan (‫جنوب السودان‬‎)"),
            new PhoneCode("ES", "34", "Spain (España)"),
            new PhoneCode("LK", "94", "Sri Lanka (ශ්‍රී ලංකාව)"),
            new PhoneCode("VC", "1784", "St. Vincent & Grenadines"),
            new PhoneCode("SD", "249", "Sudan (‫السودان‬‎)"),
            new PhoneCode("SR", "597", "Suriname"),
            new PhoneCode("SZ", "268", "Swaziland"),
            new PhoneCode("SE", "46", "Sweden (Sverige)"),
            new PhoneCode("CH", "41", "Switzerland (Schweiz)"),
            new PhoneCode("SY", "963", "Syria (‫سوريا‬‎)"),
            new PhoneCode("TW", "886", "Taiwan (台灣)"),
            new PhoneCode("TJ", "992", "Tajikistan"),
            new PhoneCode("TZ", "255", "Tanzania"),
            new PhoneCode("TH", "66", "Thailand (ไทย)"),
            new PhoneCode("TL", "670", "Timor-Leste"),
            new PhoneCode("TG", "228", "Togo"),
            new PhoneCode("TK", "690", "Tokelau"),
            new PhoneCode("TO", "676", "Tonga"),
            new PhoneCode("TT", "1868", "Trinidad and Tobago"),
            new PhoneCode("TN", "216", "Tunisia (‫تونس‬‎)"),
            new PhoneCode("TR", "90", "Turkey (Türkiye)"),
            new PhoneCode("TM", "993", "Turkmenistan"),
            new PhoneCode("TC", "1649", "Turks and Caicos Islands"),
            new PhoneCode("TV", "688", "Tuvalu"),
            new PhoneCode("VI", "1340", "U.S. Virgin Islands"),
            new PhoneCode("UG", "256", "Uganda"),
            new PhoneCode("UA", "380", "Ukraine (Україна)"),
            new PhoneCode("AE", "971", "United Arab Emirates (‫الإمارات العربية المتحدة‬‎)"),
            new PhoneCode("GB", "44", "United Kingdom"),
            new PhoneCode("US", "1", "United States"),
            new PhoneCode("UY", "598", "Uruguay"),
            new PhoneCode("UZ", "998", "Uzbekistan (Oʻzbekiston)"),
            new PhoneCode("VU", "678", "Vanuatu"),
            new PhoneCode("VA", "379", "Vatican City (Città del Vaticano)"),
            new PhoneCode("VE", "58", "Venezuela"),
            new PhoneCode("VN", "84", "Vietnam (Việt Nam)"),
            new PhoneCode("WF", "681", "Wallis and Futuna"),
            new PhoneCode("YE", "967", "Yemen (‫اليمن‬‎)"),
            new PhoneCode("ZM", "260", "Zambia"),
            new PhoneCode("ZW", "263", "Zimbabwe"),
    };

    /**
     * Returns the position in phoneList of the first entry whose ISO code matches, ignoring case,
     * or -1 when nothing matches. When several entries share an ISO code, the earliest one always
     * wins. For example, "KZ" and "kz" both give the index of the Kazakhstan entry.
     */
    public static int getIndexByCountryCode(String countryCode) {
        // Exits before the loop when StringHelper.isEmpty reports the input empty. This gives the
        // same -1 as an unknown code, so a caller cannot tell the two cases apart.
        if(StringHelper.isEmpty(countryCode))
            return -1;

        // The enhanced for loop gives no position, so the index is counted by hand alongside it.
        // It starts at 0 so that it matches the array subscript of the current entry.
        int index = 0;
        // Scans in array order and returns at the first match. The search is linear in the length
        // of phoneList, and an unknown code costs a full pass over every entry.
        for (PhoneCode phoneCode: phoneList) {
            // Both sides are upper-cased so the match ignores case; "de", "De" and "DE" all hit
            // the Germany entry. The stored code is the receiver here, so a null input would need
            // the isEmpty check above to have stopped it first.
            if(phoneCode.countryIsoCode.toUpperCase().equals(countryCode.toUpperCase()))
                return index;
            // The increment comes after the comparison, so the returned index is the position of
            // the matching entry rather than the one after it. For "AL", the first pass fails at
            // index 0 (AF), the counter becomes 1, and the second pass returns 1.
            index++;
        }
        // Reached only when no entry matched. The value -1 is the sentinel that getByCountryCode
        // checks for.
        return -1;
    };

    /**
     * Returns the full names in phoneList order, so list[i] names the same country as
     * phoneList[i]. For example, getIndexByCountryCode("AL") gives 1 and getCountrys()[1] is
     * "Albania (Shqipëri)", which lets an index move between the two. A new array is built on
     * every call, so editing the returned array leaves phoneList untouched.
     */
    public static String[] getCountrys() {
        // Write position into the result array. It advances once per entry, in step with the loop.
        int index = 0;
        // Sized to phoneList.length, so every slot is filled exactly once and the result is never
        // shorter or longer than the table.
        String[] list = new String[phoneList.length];
        // The names are copied by position without any sorting or filtering, which is what keeps
        // indexes aligned with phoneList and with getIndexByCountryCode.
        for (PhoneCode phoneCode: phoneList)
            list[index++] = phoneCode.countryFullName;
        return list;
    }

    /**
     * Returns the shared table entry itself, not a copy, or null when the code is empty or
     * unknown. For example, "us" returns the United States entry with phoneCode "1", while "XX"
     * returns null.
     */
    public static PhoneCode getByCountryCode(String countryCode) {
        // Returns null straight away for input that StringHelper.isEmpty reports empty, so an
        // empty code never reaches the search.
        if(StringHelper.isEmpty(countryCode)) return null;
        // Delegates the case-insensitive search, so this method matches codes exactly the way
        // getIndexByCountryCode does, including picking the earliest entry.
        int index = getIndexByCountryCode(countryCode);
        // Converts the -1 sentinel into null and any other index into the entry at that position.
        // Any index other than -1 comes from the loop, so it is within the bounds of phoneList.
        return (index != -1) ? phoneList[index] : null;
    }
}
