package com.selnevik.event;

import org.json.JSONArray;

/**
 * One page of hub records: endFlag 1 marks the last page, currentPage 1 the first.
 */
public class k1RecordsEvent {
    private int mEndFlag;
    private int mCurrentPage;
    private JSONArray mJsonArrayResult;

    public k1RecordsEvent(int endFlag, int currentPage, JSONArray jsonArrayResult) {
        mEndFlag = endFlag;
        mCurrentPage = currentPage;
        mJsonArrayResult = jsonArrayResult;
    }

    public int getEndFlag() {
        return mEndFlag;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public JSONArray getJsonArrayResult() {
        return mJsonArrayResult;
    }
}
