/*
 * Response for a page of problems: inqueryList holds the Problem entries and totalCnt an int
 * count, which is 0 when never set.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Problem;
import com.cytebex.protocol.mode.common.Protocol;
import java.util.ArrayList;

public class RPProblemList extends Protocol {

    private ArrayList<Problem> inqueryList;
    private int totalCnt;

    public ArrayList<Problem> getInqueryList() {
        return inqueryList;
    }

    public int getTotalCnt() {
        return totalCnt;
    }
}
