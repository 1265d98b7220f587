/*
 * Checks that each network message's encode and decode are exact inverses. Every message is
 * written into a fresh FriendlyByteBuf and read back. The test then asserts that no bytes are left
 * over and compares the original with the copy field by field through reflection. The fields are
 * filled with distinct numbers and strings, so a field written in one slot and read from another
 * would fail the comparison.
 */
package com.prinevex.recruitsvillages.network;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.*;
import java.util.List;
import java.util.UUID;
import java.util.function.*;

import org.junit.jupiter.api.Test;

import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.*;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;

class MessageCodecTest {

    /**
     * Shared counter behind next(). It starts at 300 and grows by 37 on each call, giving 337,
     * 374, 411 and so on, so no two generated values match.
     */
    private int n = 300;

    private int next() { return n += 37; }

    /**
     * For example "s337é". The non-ASCII character makes the string codec handle a multi-byte
     * character.
     */
    private String s() { return "s" + next() + "é"; }

    @Test
    void everyMessageSurvivesEncodeAndDecodeUnchanged() throws Exception {
        // Besides the generated values, the arguments include edge cases: empty strings, an empty
        // array, zero, negatives, -1 and both boolean values.
        VillageInfo village = new VillageInfo(UUID.randomUUID(), s(), true, next(), next(), next(), next(), next(), next(),
                List.of(new WorkerInfo(s(), s(), next(), 3, next(), next(), -next()), new WorkerInfo(s(), s(), 0, 5, 1, 2, 3)),
                List.of(new MaterialInfo(s(), next())), List.of(new MaterialInfo(s(), next()), new MaterialInfo(s(), 1)),
                next(), next(),
                List.of(new RecruitInfo(s(), next(), new String[]{s(), "", s(), s()}, s(), true, 1, -1, s()),
                        new RecruitInfo(s(), 1, new String[0], "", false, 2, next(), "")),
                new int[]{next(), next(), next(), next(), next(), next()}, next(), next(), -1, s(), next(), next(), next(),
                next(), -next(), List.of(s(), s()), next(), next(), next(), next(), next(), next(), false,
                new SmithInfo(true, false, next(), next(), next(), 2, next(), next(), true));
        // The same village appears twice so that list encoding is exercised with repeated
        // elements.
        OpenVillageScreenMessage open = new OpenVillageScreenMessage(s(), 1, true, List.of(village, village), true,
                List.of(new BattleInfo(s(), true, false, s(), s(), next(), next(),
                        List.of(new BattleInfo.Side(s(), next())), List.of(new BattleInfo.Side(s(), next()), new BattleInfo.Side(s(), 0)))),
                List.of(new WarTargetInfo(UUID.randomUUID(), s(), s())), List.of(new HireOptionInfo(s(), s(), next())),
                List.of(s(), s()), List.of(new CommitGroupInfo(s(), next())),
                List.of(new SupportVillageInfo(UUID.randomUUID(), s(), next())), s(), next(), next(), true, s(), s());

        roundTrip(open, OpenVillageScreenMessage::encode, OpenVillageScreenMessage::decode);
        roundTrip(new RequestVillageDataMessage(UUID.randomUUID()), RequestVillageDataMessage::encode, RequestVillageDataMessage::decode);
        roundTrip(new RequestWarMessage(UUID.randomUUID(), List.of(s(), s()), List.of(UUID.randomUUID(), UUID.randomUUID())),
                RequestWarMessage::encode, RequestWarMessage::decode);
        roundTrip(new HireFromScreenMessage(s(), s()), HireFromScreenMessage::encode, HireFromScreenMessage::decode);
        roundTrip(new DefendWarMessage(List.of(s(), "", s())), DefendWarMessage::encode, DefendWarMessage::decode);
    }

    private static <M> void roundTrip(M msg, BiConsumer<M, FriendlyByteBuf> encode, Function<FriendlyByteBuf, M> decode)
            throws IllegalAccessException {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(msg, buf);
        M back = decode.apply(buf);
        // Leftover bytes would mean decode read fewer bytes than encode wrote, even if the fields
        // read so far matched.
        assertEquals(0, buf.readableBytes(), msg.getClass().getSimpleName() + " left bytes unread");
        assertSameValue(msg, back, msg.getClass().getSimpleName());
    }

    /**
     * Compares recursively. Plain values are compared with equals, lists and arrays are compared
     * by length and then element by element, and any other object is compared through its
     * non-static declared fields. The path grows with ".field" and "[index]" so a failure names
     * the exact value, such as HireFromScreenMessage followed by a field name.
     */
    private static void assertSameValue(Object a, Object b, String path) throws IllegalAccessException {
        if (a == null || a instanceof String || a instanceof Number || a instanceof Boolean || a instanceof UUID) {
            assertEquals(a, b, path);
        } else if (a instanceof List<?> list) {
            assertEquals(list.size(), ((List<?>) b).size(), path);
            for (int i = 0; i < list.size(); i++) assertSameValue(list.get(i), ((List<?>) b).get(i), path + "[" + i + "]");
        } else if (a.getClass().isArray()) {
            assertEquals(Array.getLength(a), Array.getLength(b), path);
            for (int i = 0; i < Array.getLength(a); i++) assertSameValue(Array.get(a, i), Array.get(b, i), path + "[" + i + "]");
        } else {
            for (Field f : a.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                // Needed because the declared fields may be private.
                f.setAccessible(true);
                assertSameValue(f.get(a), f.get(b), path + "." + f.getName());
            }
        }
    }
}
