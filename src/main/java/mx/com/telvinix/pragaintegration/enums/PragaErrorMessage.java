/*
 * Maps each error constant to a PragaError. The PragaError's id is the constant's name, and its
 * description is a string resource looked up through the caller's Context. Callers pass a constant
 * to the static getError. It walks one switch, picks the resource, fills a fresh PragaError and
 * flags it as an error. Constants E001–E029 and E130–E156 use resources named after a field or
 * step. E030–E079 and E090 use the numbered _p_error_emv_NN resources. No state is kept between
 * calls, so every call builds and returns its own object.
 */
package mx.com.telvinix.pragaintegration.enums;

import android.content.Context;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.beans.PragaError;

/**
 * Holds 107 constants, declared out of numeric order: E001–E029, then E130–E156, then E030–E079,
 * then E090. values() and ordinal() follow this declaration order, so PRAGA_E130 has ordinal 29
 * and PRAGA_E030 has ordinal 56. Anything that iterates, sorts or indexes by ordinal will
 * therefore not see the codes in numeric sequence.
 */
public enum PragaErrorMessage {
    /**
     * First block, E001 to E029, each mapped in getError to a _p_error_ resource such as
     * _p_error_connection or _p_error_amount.
     */
    PRAGA_E001,
    PRAGA_E002,
    PRAGA_E003,
    PRAGA_E004,
    PRAGA_E005,
    PRAGA_E006,
    PRAGA_E007,
    PRAGA_E008,
    PRAGA_E009,
    PRAGA_E010,
    PRAGA_E011,
    PRAGA_E012,
    PRAGA_E013,
    PRAGA_E014,
    PRAGA_E015,
    PRAGA_E016,
    PRAGA_E017,
    PRAGA_E018,
    PRAGA_E019,
    PRAGA_E020,
    PRAGA_E021,
    PRAGA_E022,
    PRAGA_E023,
    PRAGA_E024,
    PRAGA_E025,
    PRAGA_E026,
    PRAGA_E027,
    PRAGA_E028,
    PRAGA_E029,
    /**
     * Second block, E130 to E156, is declared here rather than after E090. Moving it would shift
     * the ordinal of every constant declared after its current or new position.
     */
    PRAGA_E130,
    PRAGA_E131,
    PRAGA_E132,
    PRAGA_E133,
    PRAGA_E134,
    PRAGA_E135,
    PRAGA_E136,
    PRAGA_E137,
    PRAGA_E138,
    PRAGA_E139,
    PRAGA_E140,
    PRAGA_E141,
    PRAGA_E142,
    PRAGA_E143,
    PRAGA_E144,
    PRAGA_E145,
    PRAGA_E146,
    PRAGA_E147,
    PRAGA_E148,
    PRAGA_E149,
    PRAGA_E150,
    PRAGA_E151,
    PRAGA_E152,
    PRAGA_E153,
    PRAGA_E154,
    PRAGA_E155,
    PRAGA_E156,
    /**
     * Third block, E030 to E079, maps to the resources _p_error_emv_30 through _p_error_emv_79,
     * where the resource suffix matches the code number.
     */
    PRAGA_E030,
    PRAGA_E031,
    PRAGA_E032,
    PRAGA_E033,
    PRAGA_E034,
    PRAGA_E035,
    PRAGA_E036,
    PRAGA_E037,
    PRAGA_E038,
    PRAGA_E039,
    PRAGA_E040,
    PRAGA_E041,
    PRAGA_E042,
    PRAGA_E043,
    PRAGA_E044,
    PRAGA_E045,
    PRAGA_E046,
    PRAGA_E047,
    PRAGA_E048,
    PRAGA_E049,
    PRAGA_E050,
    PRAGA_E051,
    PRAGA_E052,
    PRAGA_E053,
    PRAGA_E054,
    PRAGA_E055,
    PRAGA_E056,
    PRAGA_E057,
    PRAGA_E058,
    PRAGA_E059,
    PRAGA_E060,
    PRAGA_E061,
    PRAGA_E062,
    PRAGA_E063,
    PRAGA_E064,
    PRAGA_E065,
    PRAGA_E066,
    PRAGA_E067,
    PRAGA_E068,
    PRAGA_E069,
    PRAGA_E070,
    PRAGA_E071,
    PRAGA_E072,
    PRAGA_E073,
    PRAGA_E074,
    PRAGA_E075,
    PRAGA_E076,
    PRAGA_E077,
    PRAGA_E078,
    PRAGA_E079,
    /**
     * Last constant; the numbered codes jump from E079 straight to E090, so getError can never
     * produce an id in E080–E089.
     */
    PRAGA_E090;

    /**
     * Builds a new PragaError for errorMessage: the switch picks the id and the description, then
     * the shared tail stores both and sets the error flag. A null errorMessage makes the enum
     * switch throw a NullPointerException before any lookup. Context must be non-null for every
     * declared constant, because each case calls context.getString. Example: PRAGA_E045 yields id
     * "PRAGA_E045", the text of R.string._p_error_emv_45 and error true.
     */
    public static PragaError getError(Context context, PragaErrorMessage errorMessage) {
        // Assigned in every case and in default, so it is definitely assigned before
        // setDescription reads it.
        String description;
        // A fresh object on each call, so one caller's changes through its setters never reach a
        // result returned to another call.
        PragaError pragaError = new PragaError();
        // Starts as PRAGA_E032 because the PRAGA_E032 case below leaves id untouched and relies on
        // this initial value; every other case and default overwrite it. Changing this initializer
        // therefore changes the id reported for E032.
        String id = "PRAGA_E032";

        // Each declared constant has its own case, and in each the resulting id equals
        // errorMessage.name(); for example PRAGA_E017 gives "PRAGA_E017".
        switch (errorMessage) {
            case PRAGA_E001:
                // getString resolves the text for the Context's current configuration, so the
                // description follows the device locale when localized resources exist.
                description = context.getString(R.string._p_error_connection);
                id = "PRAGA_E001";
                // Every case ends in break, so no branch falls through into the next one and
                // overwrites the id or description it just set.
                break;
            case PRAGA_E002:
                description = context.getString(R.string._p_error_response);
                id = "PRAGA_E002";
                break;
            case PRAGA_E003:
                description = context.getString(R.string._p_error_response_mit);
                id = "PRAGA_E003";
                break;
            case PRAGA_E004:
                description = context.getString(R.string._p_error_bluetooth);
                id = "PRAGA_E004";
                break;
            case PRAGA_E005:
                description = context.getString(R.string._p_error_devices);
                id = "PRAGA_E005";
                break;
            case PRAGA_E006:
                description = context.getString(R.string._p_error_device);
                id = "PRAGA_E006";
                break;
            case PRAGA_E007:
                description = context.getString(R.string._p_error_device_connected);
                id = "PRAGA_E007";
                break;
            case PRAGA_E008:
                description = context.getString(R.string._p_error_configuration);
                id = "PRAGA_E008";
                break;
            case PRAGA_E009:
                description = context.getString(R.string._p_error_permission);
                id = "PRAGA_E009";
                break;
            case PRAGA_E010:
                description = context.getString(R.string._p_error_user);
                id = "PRAGA_E010";
                break;
            case PRAGA_E011:
                description = context.getString(R.string._p_error_password);
                id = "PRAGA_E011";
                break;
            case PRAGA_E012:
                description = context.getString(R.string._p_error_amount);
                id = "PRAGA_E012";
                break;
            case PRAGA_E013:
                description = context.getString(R.string._p_error_reference);
                id = "PRAGA_E013";
                break;
            case PRAGA_E014:
                description = context.getString(R.string._p_error_currency);
                id = "PRAGA_E014";
                break;
            case PRAGA_E015:
                description = context.getString(R.string._p_error_company);
                id = "PRAGA_E015";
                break;
            case PRAGA_E016:
                description = context.getString(R.string._p_error_reading);
                id = "PRAGA_E016";
                break;
            case PRAGA_E017:
                description = context.getString(R.string._p_error_cvv);
                id = "PRAGA_E017";
                break;
            case PRAGA_E018:
                description = context.getString(R.string._p_error_month);
                id = "PRAGA_E018";
                break;
            case PRAGA_E019:
                description = context.getString(R.string._p_error_sign);
                id = "PRAGA_E019";
                break;
            case PRAGA_E020:
                description = context.getString(R.string._p_error_merchant);
                id = "PRAGA_E020";
                break;
            case PRAGA_E021:
                description = context.getString(R.string._p_error_folio);
                id = "PRAGA_E021";
                break;
            case PRAGA_E022:
                description = context.getString(R.string._p_error_branch);
                id = "PRAGA_E022";
                break;
            case PRAGA_E023:
                description = context.getString(R.string._p_error_country);
                id = "PRAGA_E023";
                break;
            case PRAGA_E024:
                description = context.getString(R.string._p_error_email);
                id = "PRAGA_E024";
                break;
            case PRAGA_E025:
                description = context.getString(R.string._p_error_waiter);
                id = "PRAGA_E025";
                break;
            case PRAGA_E026:
                description = context.getString(R.string._p_error_turn);
                id = "PRAGA_E026";
                break;
            case PRAGA_E027:
                description = context.getString(R.string._p_error_table);
                id = "PRAGA_E027";
                break;
            case PRAGA_E028:
                description = context.getString(R.string._p_error_tipAmount);
                id = "PRAGA_E028";
                break;
            case PRAGA_E029:
                description = context.getString(R.string._p_error_room);
                id = "PRAGA_E029";
                break;
            // Codes from E130 on are matched here, between E029 and E030, mirroring the
            // declaration order; the textual order of cases has no effect on which branch runs.
            case PRAGA_E130:
                description = context.getString(R.string._p_error_checkin_option);
                id = "PRAGA_E130";
                break;
            case PRAGA_E131:
                description = context.getString(R.string._p_error_checkin_type);
                id = "PRAGA_E131";
                break;
            case PRAGA_E132:
                description = context.getString(R.string._p_error_auth);
                id = "PRAGA_E132";
                break;
            case PRAGA_E133:
                description = context.getString(R.string._p_error_passwords);
                id = "PRAGA_E133";
                break;
            case PRAGA_E134:
                description = context.getString(R.string._p_error_format_date);
                id = "PRAGA_E134";
                break;
            case PRAGA_E135:
                description = context.getString(R.string._p_error_device_unsupported);
                id = "PRAGA_E135";
                break;
            case PRAGA_E136:
                description = context.getString(R.string._p_error_update_time);
                id = "PRAGA_E136";
                break;
            case PRAGA_E137:
                description = context.getString(R.string._p_error_card);
                id = "PRAGA_E137";
                break;
            case PRAGA_E138:
                description = context.getString(R.string._p_error_card_expiration);
                id = "PRAGA_E138";
                break;
            case PRAGA_E139:
                description = context.getString(R.string._p_error_cardholder);
                id = "PRAGA_E139";
                break;
            case PRAGA_E140:
                description = context.getString(R.string._p_error_card_cvv);
                id = "PRAGA_E140";
                break;
            case PRAGA_E141:
                description = context.getString(R.string._p_error_compare_dates);
                id = "PRAGA_E141";
                break;
            case PRAGA_E142:
                description = context.getString(R.string._p_error_phone);
                id = "PRAGA_E142";
                break;
            case PRAGA_E143:
                description = context.getString(R.string._p_error_carrier);
                id = "PRAGA_E143";
                break;
            case PRAGA_E144:
                description = context.getString(R.string._p_error_amount_supported);
                id = "PRAGA_E144";
                break;
            case PRAGA_E145:
                description = context.getString(R.string._p_error_id_request);
                id = "PRAGA_E145";
                break;
            case PRAGA_E146:
                description = context.getString(R.string._p_error_expiration_date);
                id = "PRAGA_E146";
                break;
            case PRAGA_E147:
                description = context.getString(R.string._p_error_configuration_settings);
                id = "PRAGA_E147";
                break;
            // E147 to E151 each read a separate _p_error_configuration_ resource with its own
            // suffix, apart from the plain _p_error_configuration used by E008.
            case PRAGA_E148:
                description = context.getString(R.string._p_error_configuration_ak);
                id = "PRAGA_E148";
                break;
            case PRAGA_E149:
                description = context.getString(R.string._p_error_configuration_ek);
                id = "PRAGA_E149";
                break;
            case PRAGA_E150:
                description = context.getString(R.string._p_error_configuration_uc);
                id = "PRAGA_E150";
                break;
            case PRAGA_E151:
                description = context.getString(R.string._p_error_configuration_bi);
                id = "PRAGA_E151";
                break;
            case PRAGA_E152:
                description = context.getString(R.string._p_error_reader_charging);
                id = "PRAGA_E152";
                break;
            case PRAGA_E153:
                // E153 to E156 read resources whose names start with p_error_ instead of
                // _p_error_, so search both prefixes when tracing a message to its resource.
                description = context.getString(R.string.p_error_reader_already_updated);
                id = "PRAGA_E153";
                break;
            case PRAGA_E154:
                description = context.getString(R.string.p_error_no_scanned_devices);
                id = "PRAGA_E154";
                break;
            case PRAGA_E155:
                description = context.getString(R.string.p_error_payment_type_value);
                id = "PRAGA_E155";
                break;
            case PRAGA_E156:
                description = context.getString(R.string.p_error_payment_type_length);
                id = "PRAGA_E156";
                break;
            // From here on each case sets id before description; the order inside a case does not
            // matter because neither assignment reads the other.
            case PRAGA_E030:
                id = "PRAGA_E030";
                description = context.getString(R.string._p_error_emv_30);
                break;
            case PRAGA_E031:
                id = "PRAGA_E031";
                description = context.getString(R.string._p_error_emv_31);
                break;
            // The only case that does not assign id; it keeps the initial "PRAGA_E032" given at
            // the declaration above.
            case PRAGA_E032:
                description = context.getString(R.string._p_error_emv_32);
                break;
            case PRAGA_E033:
                id = "PRAGA_E033";
                description = context.getString(R.string._p_error_emv_33);
                break;
            case PRAGA_E034:
                id = "PRAGA_E034";
                description = context.getString(R.string._p_error_emv_34);
                break;
            case PRAGA_E035:
                id = "PRAGA_E035";
                description = context.getString(R.string._p_error_emv_35);
                break;
            case PRAGA_E036:
                id = "PRAGA_E036";
                description = context.getString(R.string._p_error_emv_36);
                break;
            case PRAGA_E037:
                id = "PRAGA_E037";
                description = context.getString(R.string._p_error_emv_37);
                break;
            case PRAGA_E038:
                id = "PRAGA_E038";
                description = context.getString(R.string._p_error_emv_38);
                break;
            case PRAGA_E039:
                id = "PRAGA_E039";
                description = context.getString(R.string._p_error_emv_39);
                break;
            case PRAGA_E040:
                id = "PRAGA_E040";
                description = context.getString(R.string._p_error_emv_40);
                break;
            case PRAGA_E041:
                id = "PRAGA_E041";
                description = context.getString(R.string._p_error_emv_41);
                break;
            case PRAGA_E042:
                id = "PRAGA_E042";
                description = context.getString(R.string._p_error_emv_42);
                break;
            case PRAGA_E043:
                id = "PRAGA_E043";
                description = context.getString(R.string._p_error_emv_43);
                break;
            case PRAGA_E044:
                id = "PRAGA_E044";
                description = context.getString(R.string._p_error_emv_44);
                break;
            case PRAGA_E045:
                id = "PRAGA_E045";
                description = context.getString(R.string._p_error_emv_45);
                break;
            case PRAGA_E046:
                id = "PRAGA_E046";
                description = context.getString(R.string._p_error_emv_46);
                break;
            case PRAGA_E047:
                id = "PRAGA_E047";
                description = context.getString(R.string._p_error_emv_47);
                break;
            case PRAGA_E048:
                id = "PRAGA_E048";
                description = context.getString(R.string._p_error_emv_48);
                break;
            case PRAGA_E049:
                id = "PRAGA_E049";
                description = context.getString(R.string._p_error_emv_49);
                break;
            case PRAGA_E050:
                id = "PRAGA_E050";
                description = context.getString(R.string._p_error_emv_50);
                break;
            case PRAGA_E051:
                id = "PRAGA_E051";
                description = context.getString(R.string._p_error_emv_51);
                break;
            case PRAGA_E052:
                id = "PRAGA_E052";
                description = context.getString(R.string._p_error_emv_52);
                break;
            case PRAGA_E053:
                id = "PRAGA_E053";
                description = context.getString(R.string._p_error_emv_53);
                break;
            case PRAGA_E054:
                id = "PRAGA_E054";
                description = context.getString(R.string._p_error_emv_54);
                break;
            case PRAGA_E055:
                id = "PRAGA_E055";
                description = context.getString(R.string._p_error_emv_55);
                break;
            case PRAGA_E056:
                id = "PRAGA_E056";
                description = context.getString(R.string._p_error_emv_56);
                break;
            case PRAGA_E057:
                id = "PRAGA_E057";
                description = context.getString(R.string._p_error_emv_57);
                break;
            case PRAGA_E058:
                id = "PRAGA_E058";
                description = context.getString(R.string._p_error_emv_58);
                break;
            case PRAGA_E059:
                id = "PRAGA_E059";
                description = context.getString(R.string._p_error_emv_59);
                break;
            case PRAGA_E060:
                id = "PRAGA_E060";
                description = context.getString(R.string._p_error_emv_60);
                break;
            case PRAGA_E061:
                id = "PRAGA_E061";
                description = context.getString(R.string._p_error_emv_61);
                break;
            case PRAGA_E062:
                id = "PRAGA_E062";
                description = context.getString(R.string._p_error_emv_62);
                break;
            case PRAGA_E063:
                id = "PRAGA_E063";
                description = context.getString(R.string._p_error_emv_63);
                break;
            case PRAGA_E064:
                id = "PRAGA_E064";
                description = context.getString(R.string._p_error_emv_64);
                break;
            case PRAGA_E065:
                id = "PRAGA_E065";
                description = context.getString(R.string._p_error_emv_65);
                break;
            case PRAGA_E066:
                id = "PRAGA_E066";
                description = context.getString(R.string._p_error_emv_66);
                break;
            case PRAGA_E067:
                id = "PRAGA_E067";
                description = context.getString(R.string._p_error_emv_67);
                break;
            case PRAGA_E068:
                id = "PRAGA_E068";
                description = context.getString(R.string._p_error_emv_68);
                break;
            case PRAGA_E069:
                id = "PRAGA_E069";
                description = context.getString(R.string._p_error_emv_69);
                break;
            case PRAGA_E070:
                id = "PRAGA_E070";
                description = context.getString(R.string._p_error_emv_70);
                break;
            case PRAGA_E071:
                id = "PRAGA_E071";
                description = context.getString(R.string._p_error_emv_71);
                break;
            case PRAGA_E072:
                id = "PRAGA_E072";
                description = context.getString(R.string._p_error_emv_72);
                break;
            case PRAGA_E073:
                id = "PRAGA_E073";
                description = context.getString(R.string._p_error_emv_73);
                break;
            case PRAGA_E074:
                id = "PRAGA_E074";
                description = context.getString(R.string._p_error_emv_74);
                break;
            case PRAGA_E075:
                id = "PRAGA_E075";
                description = context.getString(R.string._p_error_emv_75);
                break;
            case PRAGA_E076:
                id = "PRAGA_E076";
                description = context.getString(R.string._p_error_emv_76);
                break;
            case PRAGA_E077:
                id = "PRAGA_E077";
                description = context.getString(R.string._p_error_emv_77);
                break;
            case PRAGA_E078:
                id = "PRAGA_E078";
                description = context.getString(R.string._p_error_emv_78);
                break;
            case PRAGA_E079:
                id = "PRAGA_E079";
                description = context.getString(R.string._p_error_emv_79);
                break;
            // The only _p_error_emv_ resource outside the 30–79 run.
            case PRAGA_E090:
                id = "PRAGA_E090";
                description = context.getString(R.string._p_error_emv_90);
                break;
            // Reached only by a constant without a case of its own; every one of the current 107
            // constants has a case. A constant added to the enum without a matching case would
            // return an empty id and description, with error still set to true.
            default:
                id = "";
                description = "";
                break;
        }
        // Runs after every branch, including default, so the returned object always has its id,
        // description and error flag filled in whichever constant was passed.
        pragaError.setId(id);
        pragaError.setDescription(description);
        // Set unconditionally: every PragaError built here is marked as an error, even when
        // default leaves id and description empty.
        pragaError.setError(true);
        return pragaError;
    }

}
