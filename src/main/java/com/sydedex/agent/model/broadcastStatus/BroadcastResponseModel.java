// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model.broadcastStatus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of the broadcast requests: {statusCode, message, data}. getBroadcastStatus fills
 * broadcast_list and page_size, getBroadcastDetails (updateBroadcast) users and count.
 */
public class BroadcastResponseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("broadcast_list")
        private List<BroadCastObjectModel> broadcastList;
        @SerializedName("page_size")
        private int pageSize;
        @SerializedName("users")
        private List<BroadcastUser> users;
        /** The page size of the recipients: a full page means more may follow. */
        @SerializedName("count")
        private int count;

        public List<BroadCastObjectModel> getBroadcastList() {
            return broadcastList;
        }

        public int getPageSize() {
            return pageSize;
        }

        public List<BroadcastUser> getUsers() {
            return users;
        }

        public int getCount() {
            return count;
        }
    }
}
