/*
 * Plain JUnit checks, with no Robolectric runner, of the static helpers that lists, requests and
 * sums rely on. PageUtil turns a row count into the next page to ask for. RsaUtils.getSign must
 * depend on the field values but not on their order or on null entries. FastJsonTools must turn
 * JSON text into CePingInfo beans and give null for text it can't use. ArithUtils and
 * DataTypeSwitch must parse number text and give 0 for null or text that is not a number.
 */
package com.fensarel.pet.utils;

import com.fensarel.pet.bean.CePingInfo;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The rules the lists, requests and money sums rest on: paging, the sign, JSON into beans, number texts. */
public class RulesTest {

    @Test
    public void nextPageFollowsTheRowsHeld() {
        assertEquals(1, PageUtil.getPage(0));
        assertEquals(2, PageUtil.getPage(10));
        assertEquals(3, PageUtil.getPage(20));
        // The expected values fit ceil(rows / 10) + 1 with pages of 10. For example, 25 rows count
        // as 3 pages held, so page 4 comes next, while 20 rows give page 3.
        assertEquals(4, PageUtil.getPage(25));
    }

    @Test
    public void signDependsOnFieldsNotTheirOrder() {
        Map<String, String> ab = new LinkedHashMap<>();
        ab.put("service", "home.assess");
        ab.put("page", "2");
        Map<String, String> ba = new LinkedHashMap<>();
        ba.put("page", "2");
        ba.put("service", "home.assess");
        String sign = RsaUtils.getSign(ab);
        // The same fields put in the other order must give the same sign.
        assertEquals(sign, RsaUtils.getSign(ba));

        ba.put("page", "3");
        assertNotEquals(sign, RsaUtils.getSign(ba));

        ab.put("member_id", null);
        // A null value must leave the sign as it was. A real value for the same key must change
        // it.
        assertEquals(sign, RsaUtils.getSign(ab));
        ab.put("member_id", "1");
        assertNotEquals(sign, RsaUtils.getSign(ab));
    }

    @Test
    public void jsonTextIntoBeansOrNull() {
        List<CePingInfo> list = FastJsonTools.getBeans(
                "[{\"assess_id\":\"7\",\"title\":\"猫粮\",\"apply_status\":2},{\"assess_id\":\"8\"}]", CePingInfo.class);
        // Fields map by name. The second object has only assess_id, so the beans' other fields are
        // left unset.
        assertEquals(2, list.size());
        assertEquals("7", list.get(0).getAssess_id());
        assertEquals("猫粮", list.get(0).getTitle());
        assertEquals(2, list.get(0).getApply_status());
        assertEquals("8", list.get(1).getAssess_id());
        assertEquals("9", FastJsonTools.getBean("{\"assess_id\":\"9\"}", CePingInfo.class).getAssess_id());

        // optString of a missing field gives "", a broken answer gives bad text: both read as null.
        assertNull(FastJsonTools.getBeans("", CePingInfo.class));
        assertNull(FastJsonTools.getBeans("[{\"assess_id\":", CePingInfo.class));
        // A single object where a list is expected also gives null, not a one-item list.
        assertNull(FastJsonTools.getBeans("{\"assess_id\":\"7\"}", CePingInfo.class));
        assertNull(FastJsonTools.getBean("", CePingInfo.class));
        // Text that can't be parsed gives null instead of throwing.
        assertNull(FastJsonTools.getBean("{oops", CePingInfo.class));
    }

    @Test
    public void pricesAndPointsFromText() {
        // JFStoreDeailsUI: price x count against the member's points; ConfirmUI: count x price in points.
        assertEquals(37.5, ArithUtils.stringToDouble("12.50") * ArithUtils.stringToInt("3"), 0);
        // The decimal text "100.00" must read as the int 100, so 3 x 100 gives 300 points.
        assertEquals(300, ArithUtils.stringToInt("3") * ArithUtils.stringToInt("100.00"));
        assertEquals(20.5f, ArithUtils.stringToFloat("8.00") + ArithUtils.stringToFloat("12.5"), 0);
        // The value is beyond int range, so it checks a real long parse, such as a time in
        // milliseconds.
        assertEquals(1700000000123L, ArithUtils.stringToLong("1700000000123"));
        assertEquals(0, ArithUtils.stringToInt(null));
        // Text that is not a number, such as a "free" label, must read as 0 instead of throwing.
        assertEquals(0.0, ArithUtils.stringToDouble("免费"), 0);
        // The payment countdown: seconds as mm:ss.
        assertEquals("10:00", ArithUtils.getTime(600));
        // 65 s gives 1 minute 5 seconds, and both parts are padded to two digits.
        assertEquals("01:05", ArithUtils.getTime(65));
    }

    @Test
    public void countsAndTagsToInt() {
        assertEquals(12, DataTypeSwitch.strToInt("12"));
        // Spaces around the digits must not stop the parse.
        assertEquals(3, DataTypeSwitch.strToInt(" 3 "));
        assertEquals(0, DataTypeSwitch.strToInt(null));
        assertEquals(0, DataTypeSwitch.strToInt("abc"));
        // A view's tag may hold the Integer position or its text.
        assertEquals(4, DataTypeSwitch.objToInt(4));
        assertEquals(1, DataTypeSwitch.objToInt("1"));
        assertEquals(0, DataTypeSwitch.objToInt(null));
    }
}
