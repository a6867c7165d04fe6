// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.Util;

/**
 * Phone number helpers of the chat info screen.
 */
public class PhoneFunctions {

    /**
     * The dialling code (without "+") that the number, given without its "+", starts with: the
     * longest of countryCodes (R.array.FuguCountryCodes, plain codes such as "1", "44", "971") that
     * matches; "" when none does.
     */
    public String getCountryCode(String[] countryCodes, String phoneWithoutPlus) {
        String best = "";
        if (countryCodes == null || phoneWithoutPlus == null) {
            return best;
        }
        for (String code : countryCodes) {
            String digits = code == null ? "" : code.trim();
            if (digits.startsWith("+")) {
                digits = digits.substring(1);
            }
            if (!digits.isEmpty() && digits.length() > best.length()
                    && phoneWithoutPlus.length() > digits.length() && phoneWithoutPlus.startsWith(digits)) {
                best = digits;
            }
        }
        return best;
    }
}
