package sea.sailfish.utils;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sea.sailfish.dbo.nh.NhTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JsonUtilTest {

    @Test
    public void smallNumbersBoxAsIntegerAndLargeOnesAsLong() throws Exception {
        HashMap<String, Object> map = JsonUtil.readMap(
                "{\"errCode\":0,\"status\":1,\"ts\":1700000000000,\"projects\":[{\"id\":4294967297}]}");
        assertEquals(Integer.valueOf(0), map.get("errCode"));
        assertEquals(Integer.valueOf(1), map.get("status"));
        assertEquals(Long.valueOf(1700000000000L), map.get("ts"));
        Map project = (Map) ((List) map.get("projects")).get(0);
        assertTrue(project.get("id") instanceof Long);
    }

    @Test
    public void fromMapReadsFieldNamesAndIgnoresNestedObjects() throws Exception {
        HashMap<String, Object> map = JsonUtil.readMap("{\"id\":4294967297,\"groupId\":\"4294967297\","
                + "\"isLinked\":true,\"amount\":12.5,\"updatedAt\":1700000000000,\"project\":{\"id\":4294967299}}");
        JsonUtil.pull(map, "project", "id", "projectId");
        JsonUtil.pull(map, "consultant", "id", "consultantId");
        NhTask task = JsonUtil.fromMap(map, NhTask.class);
        assertEquals(4294967297L, task.getGroupId());
        assertEquals(4294967299L, task.getProjectId());
        assertEquals(0L, task.getConsultantId());
        assertTrue(task.isLinked());
        assertEquals(new BigDecimal("12.5"), task.getAmount());
        assertEquals(new Date(1700000000000L), task.getUpdatedAt());

        HashMap<String, Object> back = JsonUtil.toMap(task);
        assertEquals(Boolean.TRUE, back.get("isLinked"));
        assertEquals(1700000000000L, back.get("updatedAt"));
    }

    @Test
    public void stringArraysReadBackAndEmptyInputGivesNone() {
        assertArrayEquals(new String[]{"住宅", "商铺"}, JsonUtil.readStringArray("[\"住宅\",\"商铺\"]"));
        assertEquals(0, JsonUtil.readStringArray(null).length);
    }
}
