/*
 * Maps the server's vertical code strings to string resource ids for display; the class is a
 * static utility with a private constructor.
 */
package com.NorviLin.data;

import com.NorviLin.R;

/** The server's business vertical codes and their labels. */
public final class BusinessVerticals {
    private BusinessVerticals() {
    }

    /** The label string of a vertical code; unknown codes read "other". */
    public static int getLabel(String vertical) {
        // Matching is exact and case-sensitive, so "auto" falls through to the default label. A
        // null code throws NullPointerException, as any Java switch on a null String does.
        switch (vertical) {
            case "AUTO": return R.string.business_vertical_automotive;
            case "BEAUTY": return R.string.business_vertical_beauty_spa_salon;
            case "APPAREL": return R.string.business_vertical_clothing_apparel;
            case "EDU": return R.string.business_vertical_education;
            case "ENTERTAIN": return R.string.business_vertical_entertainment;
            case "EVENT_PLAN": return R.string.business_vertical_event_planning_service;
            case "FINANCE": return R.string.business_vertical_finance_banking;
            case "GROCERY": return R.string.business_vertical_food_grocery;
            case "HOTEL": return R.string.business_vertical_hotel_lodging;
            case "HEALTH": return R.string.business_vertical_medical_health;
            case "NONPROFIT": return R.string.business_vertical_non_profit;
            case "NOT_A_BIZ": return R.string.business_vertical_not_a_biz;
            case "PROF_SERVICES": return R.string.business_vertical_professional_services;
            case "GOVT": return R.string.business_vertical_public_service;
            case "RESTAURANT": return R.string.business_vertical_restaurant;
            case "RETAIL": return R.string.business_vertical_shopping_retail;
            case "TRAVEL": return R.string.business_vertical_travel_transportation;
            // Every code not listed, including codes the server adds later, gets the "other" label
            // instead of failing.
            default: return R.string.business_vertical_other;
        }
    }
}
