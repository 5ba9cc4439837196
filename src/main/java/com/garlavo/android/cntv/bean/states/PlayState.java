/*
 * Holds a game's live play-by-play as a CommonParser XML object: status, team names and scores as
 * strings, and up to ten per-period PlayMessage arrays tied by AutoFill to key Message under paths
 * Q1 to Q10. Each getQn getter runs its array through invertQ and stores the result back into the
 * field, so a non-empty period gains one trailing marker entry carrying its number the first time
 * it is read. getAllQs goes through those getters before copying, so every non-empty period's
 * block in the joined array ends with its marker.
 */
package com.garlavo.android.cntv.bean.states;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class PlayState implements CommonParser.IXMLObject {

    private String status;
    private String awayName;
    private String awayScores;
    private String awayTotalScore;
    private String homeName;
    private String homeScores;
    private String homeTotalScore;
    private int sum;

    public int getSum() {
        return sum;
    }

    public String getStatus() {
        return status;
    }

    public String getAwayName() {
        return awayName;
    }

    public String getAwayScores() {
        return awayScores;
    }

    public String getAwayTotalScore() {
        return awayTotalScore;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getHomeScores() {
        return homeScores;
    }

    public String getHomeTotalScore() {
        return homeTotalScore;
    }

    /**
     * Reassigns Q1 so the marker is kept; a second call finds the marker last and returns the same
     * array. Q2 to Q10 follow the same pattern with their own period number.
     */
    public PlayMessage[] getQ1() {
        Q1 = invertQ(Q1, 1);
        return Q1;
    }

    public PlayMessage[] getQ2() {
        Q2 = invertQ(Q2, 2);
        return Q2;
    }

    public PlayMessage[] getQ3() {
        Q3 = invertQ(Q3, 3);
        return Q3;
    }

    public PlayMessage[] getQ4() {
        Q4 = invertQ(Q4, 4);
        return Q4;
    }

    public PlayMessage[] getQ5() {
        Q5 = invertQ(Q5, 5);
        return Q5;
    }

    public PlayMessage[] getQ6() {
        Q6 = invertQ(Q6, 6);
        return Q6;
    }

    public PlayMessage[] getQ7() {
        Q7 = invertQ(Q7, 7);
        return Q7;
    }

    public PlayMessage[] getQ8() {
        Q8 = invertQ(Q8, 8);
        return Q8;
    }

    public PlayMessage[] getQ9() {
        Q9 = invertQ(Q9, 9);
        return Q9;
    }

    public PlayMessage[] getQ10() {
        Q10 = invertQ(Q10, 10);
        return Q10;
    }

    /**
     * Has no initializer; if left null or empty, its getter returns it unchanged and no marker is
     * added.
     */
    @AutoFill(key = "Message", path = "Q1")
    private PlayMessage[] Q1;
    @AutoFill(key = "Message", path = "Q2")
    private PlayMessage[] Q2;
    @AutoFill(key = "Message", path = "Q3")
    private PlayMessage[] Q3;
    @AutoFill(key = "Message", path = "Q4")
    private PlayMessage[] Q4;
    @AutoFill(key = "Message", path = "Q5")
    private PlayMessage[] Q5;
    @AutoFill(key = "Message", path = "Q6")
    private PlayMessage[] Q6;
    @AutoFill(key = "Message", path = "Q7")
    private PlayMessage[] Q7;
    @AutoFill(key = "Message", path = "Q8")
    private PlayMessage[] Q8;
    @AutoFill(key = "Message", path = "Q9")
    private PlayMessage[] Q9;
    @AutoFill(key = "Message", path = "Q10")
    private PlayMessage[] Q10;

    // Joins all periods into one array, the latest period first.
    public PlayMessage[] getAllQs() {
        // Each getter both marks and reassigns its field, so these lengths already include the
        // markers and the direct field reads below see the marked arrays.
        int q1Len = getQ1() == null ? 0 : Q1.length;
        int q2Len = getQ2() == null ? 0 : Q2.length;
        int q3Len = getQ3() == null ? 0 : Q3.length;
        int q4Len = getQ4() == null ? 0 : Q4.length;
        int q5Len = getQ5() == null ? 0 : Q5.length;
        int q6Len = getQ6() == null ? 0 : Q6.length;
        int q7Len = getQ7() == null ? 0 : Q7.length;
        int q8Len = getQ8() == null ? 0 : Q8.length;
        int q9Len = getQ9() == null ? 0 : Q9.length;
        int q10Len = getQ10() == null ? 0 : Q10.length;

        // Example: Q1 with 3 plays and Q2 with 2 become 4 and 3 entries after marking, so allQs
        // gets 7 slots.
        PlayMessage[] allQs = new PlayMessage[q1Len + q2Len + q3Len + q4Len + q5Len + q6Len + q7Len + q8Len +
                q9Len + q10Len];

        int position = 0;
        // Copying starts at Q10 and works down, and position advances by each copied length; with
        // the example above Q2's 3 entries fill slots 0 to 2 and Q1's 4 fill slots 3 to 6.
        if (Q10 != null && q10Len > 0) {
            System.arraycopy(Q10, 0, allQs, position, q10Len);
            position += q10Len;
        }
        if (Q9 != null && q9Len > 0) {
            System.arraycopy(Q9, 0, allQs, position, q9Len);
            position += q9Len;
        }
        if (Q8 != null && q8Len > 0) {
            System.arraycopy(Q8, 0, allQs, position, q8Len);
            position += q8Len;
        }
        if (Q7 != null && q7Len > 0) {
            System.arraycopy(Q7, 0, allQs, position, q7Len);
            position += q7Len;
        }
        if (Q6 != null && q6Len > 0) {
            System.arraycopy(Q6, 0, allQs, position, q6Len);
            position += q6Len;
        }
        if (Q5 != null && q5Len > 0) {
            System.arraycopy(Q5, 0, allQs, position, q5Len);
            position += q5Len;
        }
        if (Q4 != null && q4Len > 0) {
            System.arraycopy(Q4, 0, allQs, position, q4Len);
            position += q4Len;
        }
        if (Q3 != null && q3Len > 0) {
            System.arraycopy(Q3, 0, allQs, position, q3Len);
            position += q3Len;
        }
        if (Q2 != null && q2Len > 0) {
            System.arraycopy(Q2, 0, allQs, position, q2Len);
            position += q2Len;
        }
        // Q1 is copied last, so position is not advanced afterwards.
        if (Q1 != null && q1Len > 0) {
            System.arraycopy(Q1, 0, allQs, position, q1Len);
        }

        return allQs;
    }

    // Appends a marker node for the period unless the array already ends with one.
    private PlayMessage[] invertQ(PlayMessage[] Q, int sums) {
        // Null and empty arrays are returned as they are, so they never get a marker.
        if (Q != null && Q.length != 0) {
            int oldLen = Q.length;
            // Finding a marker last means this array was already processed, which keeps repeated
            // getter calls from stacking markers.
            if (Q[oldLen - 1].isQNode()) {
                return Q;
            }
            // Arrays cannot grow, so a copy one slot longer is made; e.g. 3 plays become 4 entries
            // with the marker at index 3.
            int newLen = oldLen + 1;
            PlayMessage[] result = new PlayMessage[newLen];
            System.arraycopy(Q, 0, result, 0, oldLen);
            // The marker has only isQNode and sum set; sums is the period number passed in by the
            // getter.
            PlayMessage pm = new PlayMessage();
            pm.setQNode(true);
            pm.setSum(sums);
            result[newLen - 1] = pm;
            return result;
        }
        return Q;
    }
}
