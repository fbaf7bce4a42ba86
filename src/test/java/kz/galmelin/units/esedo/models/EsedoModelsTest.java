/*
 * Checks the ESEDO request and response models. EsedoSignReq.from must decode name and Base64
 * data, and reject a missing or empty field with InvalidEsedoSignReq carrying a field-specific
 * message. Wrong JSON types and invalid Base64 surface as the parsers' own exceptions instead.
 * EsedoSignRes.json must hold exactly the status plus content or message for each outcome.
 */
package kz.galmelin.units.esedo.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import kz.galmelin.units.esedo.exceptions.InvalidEsedoSignReq;

class EsedoModelsTest {

    /**
     * Fails the test if from throws nothing or another type; otherwise returns the message for
     * exact comparison.
     */
    private static String rejected(String json) {
        return assertThrows(InvalidEsedoSignReq.class, () -> EsedoSignReq.from(json)).getMessage();
    }

    @Test
    void requestRules() {
        EsedoSignReq req = EsedoSignReq.from("{\"name\":\"a.txt\",\"data\":\"aGk=\"}");
        assertEquals("a.txt", req.name);
        // "aGk=" decodes to the two bytes of "hi".
        assertArrayEquals("hi".getBytes(), req.data);

        assertEquals("Поле \"name\" не найдено в теле запроса", rejected("{\"data\":\"aGk=\"}"));
        assertEquals("Поле \"data\" не найдено в теле запроса", rejected("{\"name\":\"a.txt\"}"));
        assertEquals("Поле \"name\" не может быть пустым", rejected("{\"name\":\"\",\"data\":\"aGk=\"}"));
        assertEquals("Поле \"data\" не может быть пустым", rejected("{\"name\":\"a.txt\",\"data\":\"\"}"));
        // Only a missing or empty field is turned into InvalidEsedoSignReq; a number for name or a
        // null data comes out as JSONException.
        assertThrows(JSONException.class, () -> EsedoSignReq.from("{\"name\":1,\"data\":\"aGk=\"}"));
        assertThrows(JSONException.class, () -> EsedoSignReq.from("{\"name\":\"a.txt\",\"data\":null}"));
        // "*" is not Base64, so the decoder's IllegalArgumentException passes through.
        assertThrows(IllegalArgumentException.class, () -> EsedoSignReq.from("{\"name\":\"a.txt\",\"data\":\"*\"}"));
    }

    private static Map<String, Object> fields(EsedoSignRes res) {
        // Converted to a map so equality checks the whole key set; any extra key fails.
        return new JSONObject(res.json()).toMap();
    }

    @Test
    void responseJsonForEachStatus() {
        assertEquals(Map.of("status", "success", "content", "QQ=="), fields(EsedoSignRes.Success("QQ==")));
        assertEquals(Map.of("status", "failure", "message", "boom"), fields(EsedoSignRes.Failure("boom")));
        // A null message leaves the key out rather than writing null.
        assertEquals(Map.of("status", "failure"), fields(EsedoSignRes.Failure(null)));
        assertEquals(Map.of("status", "cancelled"), fields(EsedoSignRes.Cancelled()));
    }
}
