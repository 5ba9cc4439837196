/*
 * JSON page of programs plus paging data and server date. After parsing, initialize has to run to
 * give every program the list's isFree flag and its formatted release date.
 */
package com.garlavo.android.cntv.bean.game;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.DateUtil;

public class Programs implements CommonParser.IJSONObject {

    private Page page;
    private Program[] programs;
    private String serverDate;
    private boolean isFree;

    public Programs(boolean isFree) {
        this.isFree = isFree;
    }

    public String getServerDate() {
        return serverDate;
    }

    public Page getPage() {
        return page;
    }

    public Program[] getPrograms() {
        return programs;
    }

    public void initialize(String dateFormat) {
        // Nothing to do when the response held no program array.
        if (programs == null) return;

        for (Program p : programs) {
            p.setIsFree(isFree);
            p.setReleaseDateFormat(DateUtil.createDateFormater(dateFormat));
        }
    }
}
