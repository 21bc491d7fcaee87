/*
 * Reports bind-phone and SMS code events through EventBuilder: a show event, a start event and a
 * result event. Outcomes carry result and message fields. is_modify and from are passed on as
 * given.
 */
package com.meta.android.mpg.mix.analytics;

/**
 * The bind-phone and SMS-code events.
 */
public final class AccountAnalytics {
    private AccountAnalytics() {
    }

    public static void bindPhoneShow(boolean isModify, String from) {
        EventBuilder.create("event_mpg_bind_phone_show").put("is_modify", isModify).put("from", from).report();
    }

    /**
     * type is sent as the caller's string; no conversion from VerifyCodeType happens here.
     */
    public static void sendVerifyCodeClick(String type) {
        EventBuilder.create("event_mpg_send_verify_code_click").put("type", type).report();
    }

    public static void sendVerifyCodeResult(String type, String result, String message) {
        EventBuilder.create("event_mpg_send_verify_code_result").put("type", type).put("result", result)
                .put("message", message).report();
    }

    public static void verifyPhoneStart() {
        EventBuilder.create("event_mpg_verify_phone_start").report();
    }

    public static void verifyPhoneResult(String result, String message) {
        EventBuilder.create("event_mpg_verify_phone_result").put("result", result).put("message", message).report();
    }

    public static void bindPhoneStart(boolean isModify) {
        EventBuilder.create("event_mpg_bind_phone_start").put("is_modify", isModify).report();
    }

    /**
     * from is sent only with this result event and the show event, never with the start event.
     */
    public static void bindPhoneResult(boolean isModify, String result, String message, String from) {
        EventBuilder.create("event_mpg_bind_phone_result").put("is_modify", isModify).put("result", result)
                .put("message", message).put("from", from).report();
    }
}
