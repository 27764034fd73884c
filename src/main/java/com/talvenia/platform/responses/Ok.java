/*
 * Success reply holding a NumericList of result values that isOk scans for anything other than
 * zero.
 */
package com.talvenia.platform.responses;

import com.talvenia.platform.data.NumericList;

public final class Ok extends AbstractResponse {
    /**
     * Shared instance with the single zero result of the no-argument constructor.
     */
    public static final Ok OK = new Ok();

    private final NumericList results;

    /**
     * Defaults to a single zero result, so resultCount is 1 and isOk is true.
     */
    public Ok() {
        results = new NumericList(Byte.valueOf((byte) 0));
    }

    public Ok(NumericList results) {
        this.results = results;
    }

    public final NumericList getResults() {
        return results;
    }

    public final int resultCount() {
        return results.size();
    }

    /**
     * Stops at the first result whose byteValue is not 0. A list where every value is 0 gives
     * true, and so does an empty list.
     */
    public final boolean isOk() {
        boolean ok = true;
        for (Number result : results) {
            if (result.byteValue() != 0) {
                ok = false;
                break;
            }
        }
        return ok;
    }

    @Override
    public String toString() {
        return "Response:Ok, requestId=" + super.getRequestId() + ", results=" + results;
    }

    @Override
    public Type getResponseType() {
        return Type.OK;
    }

}
