/*
 * Builds HTML fragments from lists of maps and escapes text for HTML. The rangeList overloads lay
 * map entries out as a table grid of input controls, and setHidden emits one hidden input per map.
 * Both read which map keys to use from a semicolon-separated stamp of key:value pairs. Entry text
 * goes through encodeHtml before output, while decToHexColor and the htmlEscape variants stand
 * alone.
 */
package org.privivex.mine;

import java.util.List;
import java.util.Map;

public class HTMLTool {

    /**
     * Renders one cell per map, with size cells per row. Stamp keys id, name, alt and other name
     * the map keys to read. title, type and cid set the table title, the input type attribute and
     * the prefix of element ids. Unknown keys are ignored, and a repeated key keeps its last
     * value.
     */
    public static String rangeList(List list, String stamp) {
        StringBuffer temp = new StringBuffer();
        String[] splitstr = StringTool.checkString(stamp).split(";");
        String kid = "";
        String kname = "";
        String kmemo = "";
        String kother = "";
        String title = "";
        String type = "";
        String cid = "";
        int size = 5;
        for (int i = 0; i < splitstr.length; i++) {
            String str = StringTool.checkString(splitstr[i]);
            if (!str.equals("")) {
                // Splits at the last colon, so a value may not contain a colon: "id:a:b" yields
                // the key "id:a", which matches nothing.
                if (str.lastIndexOf(":") != -1 && str.lastIndexOf(":") < str.length()) {
                    if (str.substring(0, str.lastIndexOf(":")).equals("id")) {
                        kid = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("name")) {
                        kname = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("alt")) {
                        kmemo = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("other")) {
                        kother = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("title")) {
                        title = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("type")) {
                        type = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("cid")) {
                        cid = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("size")) {
                        try {
                            // A non-numeric size keeps the earlier value (default 5), and a zero
                            // or negative size falls back to 5.
                            size = Integer.parseInt(str.substring(str.lastIndexOf(":") + 1, str.length()));
                        } catch (Exception ex) {
                            System.err.println("Parameter 'size' must be Integer.");
                        }
                        if (size <= 0) {
                            size = 5;
                        }
                    }
                }
            }
        }
        // A null or empty list returns "" with no table tag.
        if (list != null && !list.isEmpty()) {
            temp.append("<table class=\"intable\" title=\"" + title + "\">");
            // The row count is the list size divided by size, rounded up. 12 maps at size 5 give
            // 12 / 5 + 1 = 3 rows, the last holding 2 entries and 3 blank cells.
            int count = (list.size() % size) > 0 ? (list.size() / size + 1) : list.size() / size;
            for (int i = 0; i < count; i++) {
                temp.append("<tr class=intr>");
                // j is the absolute list index, so element ids and checkbox values number entries
                // across rows. At size 5 the third cell of the second row is j = 7.
                for (int j = i * size; j < i * size + size; j++) {
                    if (j < list.size()) {
                        // Each element must be a Map or the cast throws. Stamp keys left unset
                        // default to "", so info.get("") is what gets looked up.
                        Map info = (Map) list.get(j);
                        String id = encodeHtml(StringTool.checkString(info.get(kid)));
                        String name = encodeHtml(StringTool.checkString(info.get(kname)));
                        String memo = encodeHtml(StringTool.checkString(info.get(kmemo)));
                        String other = encodeHtml(StringTool.checkString(info.get(kother)));
                        temp.append("<td class=\"intd\" valign=\"top\" title=\"" + memo + "\">");
                        temp.append("<label for=\"" + cid + "_chk_" + j + "\" accesskey=\"D\">");
                        // The checkbox submits the list index j, not the entry id. All boxes share
                        // the name cid_chk, and the hidden fields below carry id, name and other
                        // for each index.
                        temp.append("<input type=\"" + type + "\" class=\"chk\" id=\"" + cid + "_chk_" + j + "\" name=\"" + cid + "_chk\" value=\"" + j + "\" onclick=\"javascript:try{handleThizz(this);}catch(err){}\">");
                        temp.append(name);
                        temp.append("<input type=\"hidden\" id=\"" + cid + "_id_" + j + "\" name=\"" + cid + "_id_" + j + "\" value=\"" + id + "\">");
                        temp.append("<input type=\"hidden\" id=\"" + cid + "_name_" + j + "\" name=\"" + cid + "_name_" + j + "\" value=\"" + name + "\">");
                        temp.append("<input type=\"hidden\" id=\"" + cid + "_other_" + j + "\" name=\"" + cid + "_other_" + j + "\" value=\"" + other + "\">");
                        temp.append("</td>");
                    } else {
                        // Pads the last row so every row has size cells.
                        temp.append("<td class=\"intd\">");
                        temp.append("&nbsp;");
                        temp.append("</td>");
                    }
                }
                temp.append("</tr>");
            }
            temp.append("</table>");
        }
        return temp.toString();
    }

    /**
     * Uses the same layout as the two-argument form, but pre-checks each entry whose raw id
     * appears in checkedValue wrapped in brackets. checkedValue must be non-null.
     */
    public static String rangeList(List list, String stamp, String checkedValue) {
        StringBuffer temp = new StringBuffer();
        String[] splitstr = StringTool.checkString(stamp).split(";");
        String kid = "";
        String kname = "";
        String kmemo = "";
        String kother = "";
        String title = "";
        String type = "";
        String cid = "";
        int size = 5;
        for (int i = 0; i < splitstr.length; i++) {
            String str = StringTool.checkString(splitstr[i]);
            if (!str.equals("")) {
                if (str.lastIndexOf(":") != -1 && str.lastIndexOf(":") < str.length()) {
                    if (str.substring(0, str.lastIndexOf(":")).equals("id")) {
                        kid = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("name")) {
                        kname = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("alt")) {
                        kmemo = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("other")) {
                        kother = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("title")) {
                        title = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("type")) {
                        type = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("cid")) {
                        cid = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("size")) {
                        try {
                            size = Integer.parseInt(str.substring(str.lastIndexOf(":") + 1, str.length()));
                        } catch (Exception ex) {
                            System.err.println("Parameter 'size' must be Integer.");
                        }
                        if (size <= 0) {
                            size = 5;
                        }
                    }
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            temp.append("<table class=\"intable\" title=\"" + title + "\">");
            int count = (list.size() % size) > 0 ? (list.size() / size + 1) : list.size() / size;
            for (int i = 0; i < count; i++) {
                temp.append("<tr class=\"intr\">");
                for (int j = i * size; j < i * size + size; j++) {
                    if (j < list.size()) {
                        Map info = (Map) list.get(j);
                        // Left unescaped so the bracket match below compares the raw id; it is
                        // escaped when written into the hidden field.
                        String id = StringTool.checkString(info.get(kid));
                        String name = encodeHtml(StringTool.checkString(info.get(kname)));
                        String memo = encodeHtml(StringTool.checkString(info.get(kmemo)));
                        String other = encodeHtml(StringTool.checkString(info.get(kother)));
                        // With checkedValue "[3][17]", ids 3 and 17 are checked, and the brackets
                        // stop id 1 from matching inside "[17]".
                        String checked = (checkedValue.indexOf("[" + id + "]") > -1) ? "checked" : "";
                        temp.append("<td class=\"intd\" valign=\"top\" title=\"" + memo + "\">");
                        temp.append("<label for=\"" + cid + "_chk_" + j + "\" accesskey=\"D\">");
                        temp.append("<input type=\"" + type + "\" class=\"chk\" id=\"" + cid + "_chk_" + j + "\" " + checked + " name=\"" + cid + "_chk\" value=\"" + j + "\" onclick=\"javascript:try{handleThizz(this);}catch(err){}\">");
                        temp.append(name);
                        temp.append("<input type=\"hidden\" id=\"" + cid + "_id_" + j + "\" name=\"" + cid + "_id_" + j + "\" value=\"" + encodeHtml(id) + "\">");
                        temp.append("<input type=\"hidden\" id=\"" + cid + "_name_" + j + "\" name=\"" + cid + "_name_" + j + "\" value=\"" + name + "\">");
                        temp.append("<input type=\"hidden\" id=\"" + cid + "_other_" + j + "\" name=\"" + cid + "_other_" + j + "\" value=\"" + other + "\">");
                        temp.append("</td>");
                    } else {
                        temp.append("<td class=\"intd\">");
                        temp.append("&nbsp;");
                        temp.append("</td>");
                    }
                }
                temp.append("</tr>");
            }
            temp.append("</table>");
        }
        return temp.toString();
    }

    /**
     * Pads the hex string to six digits, so 255 gives "ff" and then "0000ff". Values above
     * 0xFFFFFF, and negatives (eight digits in two's complement), come back longer and unpadded.
     */
    public static String decToHexColor(int dec) {
        String hex = Integer.toHexString(dec);
        if (hex.length() < 6) {
            int countZero = 6 - hex.length();
            for (int k = 0; k < countZero; k++) {
                hex = "0" + hex;
            }
            return hex;
        } else {
            return hex;
        }
    }

    /**
     * Stamp keys value and name pick the map key whose value is written and the name shared by
     * every hidden input; other stamp keys are ignored. An empty or null list gives "".
     */
    public static String setHidden(List list, String stamp) {
        String[] splitstr = StringTool.checkString(stamp).split(";");
        String kvalue = "";
        String kname = "";
        for (int i = 0; i < splitstr.length; i++) {
            String str = StringTool.checkString(splitstr[i]);
            if (!str.equals("")) {
                if (str.lastIndexOf(":") != -1 && str.lastIndexOf(":") < str.length()) {
                    if (str.substring(0, str.lastIndexOf(":")).equals("value")) {
                        kvalue = str.substring(str.lastIndexOf(":") + 1, str.length());
                    } else if (str.substring(0, str.lastIndexOf(":")).equals("name")) {
                        kname = str.substring(str.lastIndexOf(":") + 1, str.length());
                    }
                }
            }
        }
        StringBuffer temp = new StringBuffer();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Map info = (Map) list.get(i);
                // The cast throws for non-String values. A missing key yields null, which
                // String.valueOf turns into the text "null".
                String value = (String) info.get(kvalue);
                temp.append("<input type=\"hidden\" name=\"" + kname + "\" value=\"" + encodeHtml(String.valueOf(value)) + "\">");
            }
        }
        return temp.toString();
    }

    /**
     * Escapes the five HTML-special characters one at a time, so existing entities are escaped
     * again: "a&lt;" becomes "a&amp;lt;". text must be non-null.
     */
    private static String encodeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes brackets, double quotes and apostrophes but leaves ampersands as they are. It drops
     * carriage returns and turns each newline into a backslash plus the platform line separator;
     * null gives "".
     */
    public static String htmlEscape(String html) {
        if (html == null) {
            return "";
        }
        // Not trimmed: the separator is white space itself.
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator == null || lineSeparator.equals("")) {
            lineSeparator = "\r\n";
        }
        html = html.replaceAll("<", "&lt;");
        html = html.replaceAll(">", "&gt;");
        html = html.replaceAll("\"", "&quot;");
        html = html.replaceAll("'", "&acute;");
        html = html.replaceAll("\r", "");
        // The doubled backslash in the replacement yields one literal backslash, so a CR LF b
        // becomes a, backslash, separator, b.
        html = html.replaceAll("\n", "\\\\" + lineSeparator);
        return html;
    }

    /**
     * Applies each escape only when its flag is set, in the order brackets, double quotes,
     * apostrophe, newlines; ampersands are never touched.
     */
    public static String htmlEscape(String html, boolean encodeAngleBrackets, boolean encodeQuotes, boolean encodeApostrophe, boolean normalizeNewlines) {
        if (html == null) {
            return "";
        }
        String lineSeparator = StringTool.checkString(System.getProperty("line.separator"));
        if (lineSeparator.equals("")) {
            // Used as a replacement string, this literal yields the four characters backslash, r,
            // backslash, n, not an actual CR LF.
            lineSeparator = "\\\\r\\\\n";
        }
        if (encodeAngleBrackets) {
            html = html.replaceAll("<", "&lt;");
            html = html.replaceAll(">", "&gt;");
        }
        if (encodeQuotes) {
            html = html.replaceAll("\"", "&quot;");
        }
        if (encodeApostrophe) {
            html = html.replaceAll("'", "&acute;");
        }
        if (normalizeNewlines) {
            html = html.replaceAll("\r", "");
            // Unlike the one-argument form, no backslash is added before the separator.
            html = html.replaceAll("\n", lineSeparator);
        }
        return html;
    }
}
