/*
 * Stand-in for the country picker library (com.mukesh.countrypicker), which is not served here.
 * Written from the app's calls only: a country (name, ISO code, dial code) from a built-in list of
 * countries with their dial codes, and the country of the SIM card.
 */
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Country {
    /**
     * "ISO code|name|dial code", sorted by name.
     */
    private static final String[] COUNTRIES = {
            "AF|Afghanistan|+93",
            "AX|Aland Islands|+358",
            "AL|Albania|+355",
            "DZ|Algeria|+213",
            "AD|Andorra|+376",
            "AO|Angola|+244",
            "AI|Anguilla|+1",
            "AQ|Antarctica|+672",
            "AG|Antigua & Barbuda|+1",
            "AR|Argentina|+54",
            "AM|Armenia|+374",
            "AW|Aruba|+297",
            "AU|Australia|+61",
            "AT|Austria|+43",
            "AZ|Azerbaijan|+994",
            "BS|Bahamas|+1",
            "BH|Bahrain|+973",
            "BD|Bangladesh|+880",
            "BB|Barbados|+1",
            "BY|Belarus|+375",
            "BE|Belgium|+32",
            "BZ|Belize|+501",
            "BJ|Benin|+229",
            "BM|Bermuda|+1",
            "BT|Bhutan|+975",
            "BO|Bolivia|+591",
            "BA|Bosnia & Herzegovina|+387",
            "BW|Botswana|+267",
            "BR|Brazil|+55",
            "IO|British Indian Ocean Territory|+246",
            "BN|Brunei|+673",
            "BG|Bulgaria|+359",
            "BF|Burkina Faso|+226",
            "BI|Burundi|+257",
            "KH|Cambodia|+855",
            "CM|Cameroon|+237",
            "CA|Canada|+1",
            "CV|Cape Verde|+238",
            "BQ|Caribbean NL|+599",
            "KY|Cayman Islands|+1",
            "CF|Central African Rep.|+236",
            "TD|Chad|+235",
            "CL|Chile|+56",
            "CN|China|+86",
            "CX|Christmas Island|+61",
            "CC|Cocos (Keeling) Islands|+61",
            "CO|Colombia|+57",
            "KM|Comoros|+269",
            "CD|Congo (Dem. Rep.)|+243",
            "CG|Congo (Rep.)|+242",
            "CK|Cook Islands|+682",
            "CR|Costa Rica|+506",
            "CI|Cote d'Ivoire|+225",
            "HR|Croatia|+385",
            "CU|Cuba|+53",
            "CW|Curacao|+599",
            "CY|Cyprus|+357",
            "CZ|Czech Republic|+420",
            "DK|Denmark|+45",
            "DJ|Djibouti|+253",
            "DM|Dominica|+1",
            "DO|Dominican Republic|+1",
            "TL|East Timor|+670",
            "EC|Ecuador|+593",
            "EG|Egypt|+20",
            "SV|El Salvador|+503",
            "GQ|Equatorial Guinea|+240",
            "ER|Eritrea|+291",
            "EE|Estonia|+372",
            "SZ|Eswatini (Swaziland)|+268",
            "ET|Ethiopia|+251",
            "FK|Falkland Islands|+500",
            "FO|Faroe Islands|+298",
            "FJ|Fiji|+679",
            "FI|Finland|+358",
            "FR|France|+33",
            "GF|French Guiana|+594",
            "PF|French Polynesia|+689",
            "TF|French S. Terr.|+262",
            "GA|Gabon|+241",
            "GM|Gambia|+220",
            "GE|Georgia|+995",
            "DE|Germany|+49",
            "GH|Ghana|+233",
            "GI|Gibraltar|+350",
            "GR|Greece|+30",
            "GL|Greenland|+299",
            "GD|Grenada|+1",
            "GP|Guadeloupe|+590",
            "GU|Guam|+1",
            "GT|Guatemala|+502",
            "GG|Guernsey|+44",
            "GN|Guinea|+224",
            "GW|Guinea-Bissau|+245",
            "GY|Guyana|+592",
            "HT|Haiti|+509",
            "HN|Honduras|+504",
            "HK|Hong Kong|+852",
            "HU|Hungary|+36",
            "IS|Iceland|+354",
            "IN|India|+91",
            "ID|Indonesia|+62",
            "IR|Iran|+98",
            "IQ|Iraq|+964",
            "IE|Ireland|+353",
            "IM|Isle of Man|+44",
            "IL|Israel|+972",
            "IT|Italy|+39",
            "JM|Jamaica|+1",
            "JP|Japan|+81",
            "JE|Jersey|+44",
            "JO|Jordan|+962",
            "KZ|Kazakhstan|+7",
            "KE|Kenya|+254",
            "KI|Kiribati|+686",
            "KP|Korea (North)|+850",
            "KR|Korea (South)|+82",
            "KW|Kuwait|+965",
            "KG|Kyrgyzstan|+996",
            "LA|Laos|+856",
            "LV|Latvia|+371",
            "LB|Lebanon|+961",
            "LS|Lesotho|+266",
            "LR|Liberia|+231",
            "LY|Libya|+218",
            "LI|Liechtenstein|+423",
            "LT|Lithuania|+370",
            "LU|Luxembourg|+352",
            "MO|Macau|+853",
            "MG|Madagascar|+261",
            "MW|Malawi|+265",
            "MY|Malaysia|+60",
            "MV|Maldives|+960",
            "ML|Mali|+223",
            "MT|Malta|+356",
            "MH|Marshall Islands|+692",
            "MQ|Martinique|+596",
            "MR|Mauritania|+222",
            "MU|Mauritius|+230",
            "YT|Mayotte|+262",
            "MX|Mexico|+52",
            "FM|Micronesia|+691",
            "MD|Moldova|+373",
            "MC|Monaco|+377",
            "MN|Mongolia|+976",
            "ME|Montenegro|+382",
            "MS|Montserrat|+1",
            "MA|Morocco|+212",
            "MZ|Mozambique|+258",
            "MM|Myanmar (Burma)|+95",
            "NA|Namibia|+264",
            "NR|Nauru|+674",
            "NP|Nepal|+977",
            "NL|Netherlands|+31",
            "NC|New Caledonia|+687",
            "NZ|New Zealand|+64",
            "NI|Nicaragua|+505",
            "NE|Niger|+227",
            "NG|Nigeria|+234",
            "NU|Niue|+683",
            "NF|Norfolk Island|+672",
            "MK|North Macedonia|+389",
            "MP|Northern Mariana Islands|+1",
            "NO|Norway|+47",
            "OM|Oman|+968",
            "PK|Pakistan|+92",
            "PW|Palau|+680",
            "PS|Palestine|+970",
            "PA|Panama|+507",
            "PG|Papua New Guinea|+675",
            "PY|Paraguay|+595",
            "PE|Peru|+51",
            "PH|Philippines|+63",
            "PN|Pitcairn|+64",
            "PL|Poland|+48",
            "PT|Portugal|+351",
            "PR|Puerto Rico|+1",
            "QA|Qatar|+974",
            "RE|Reunion|+262",
            "RO|Romania|+40",
            "RU|Russia|+7",
            "RW|Rwanda|+250",
            "AS|Samoa (American)|+1",
            "WS|Samoa (western)|+685",
            "SM|San Marino|+378",
            "ST|Sao Tome & Principe|+239",
            "SA|Saudi Arabia|+966",
            "SN|Senegal|+221",
            "RS|Serbia|+381",
            "SC|Seychelles|+248",
            "SL|Sierra Leone|+232",
            "SG|Singapore|+65",
            "SK|Slovakia|+421",
            "SI|Slovenia|+386",
            "SB|Solomon Islands|+677",
            "SO|Somalia|+252",
            "ZA|South Africa|+27",
            "GS|South Georgia & the South Sandwich Islands|+500",
            "SS|South Sudan|+211",
            "ES|Spain|+34",
            "LK|Sri Lanka|+94",
            "BL|St Barthelemy|+590",
            "SH|St Helena|+290",
            "KN|St Kitts & Nevis|+1",
            "LC|St Lucia|+1",
            "SX|St Maarten (Dutch)|+1",
            "MF|St Martin (French)|+590",
            "PM|St Pierre & Miquelon|+508",
            "VC|St Vincent|+1",
            "SD|Sudan|+249",
            "SR|Suriname|+597",
            "SJ|Svalbard & Jan Mayen|+47",
            "SE|Sweden|+46",
            "CH|Switzerland|+41",
            "SY|Syria|+963",
            "TW|Taiwan|+886",
            "TJ|Tajikistan|+992",
            "TZ|Tanzania|+255",
            "TH|Thailand|+66",
            "TG|Togo|+228",
            "TK|Tokelau|+690",
            "TO|Tonga|+676",
            "TT|Trinidad & Tobago|+1",
            "TN|Tunisia|+216",
            "TR|Turkey|+90",
            "TM|Turkmenistan|+993",
            "TC|Turks & Caicos Is|+1",
            "TV|Tuvalu|+688",
            "UG|Uganda|+256",
            "UA|Ukraine|+380",
            "AE|United Arab Emirates|+971",
            "GB|United Kingdom|+44",
            "US|United States|+1",
            "UY|Uruguay|+598",
            "UZ|Uzbekistan|+998",
            "VU|Vanuatu|+678",
            "VA|Vatican City|+39",
            "VE|Venezuela|+58",
            "VN|Vietnam|+84",
            "VG|Virgin Islands (UK)|+1",
            "VI|Virgin Islands (US)|+1",
            "WF|Wallis & Futuna|+681",
            "EH|Western Sahara|+212",
            "YE|Yemen|+967",
            "ZM|Zambia|+260",
            "ZW|Zimbabwe|+263"
    };
    private static List<Country> allCountries;

    /**
     * Only the dial code has a public getter here, unlike the library's Country, which also offers
     * the name, ISO code and flag.
     */
    final String name;
    final String code;
    final String dialCode;

    private Country(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    /**
     * All countries of the list, sorted by name.
     */
    public static synchronized List<Country> getAllCountries() {
        if (allCountries == null) {
            List<Country> countries = new ArrayList<>();
            for (String row : COUNTRIES) {
                String[] parts = row.split("\\|");
                // Each country is built without a flag image, whereas the library gives every
                // country a flag drawable.
                countries.add(new Country(parts[1], parts[0], parts[2]));
            }
            allCountries = Collections.unmodifiableList(countries);
        }
        return allCountries;
    }

    /**
     * The country of the SIM card, or null when there is no SIM or its country is not listed.
     */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        for (Country country : getAllCountries()) {
            if (country.code.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }
}
