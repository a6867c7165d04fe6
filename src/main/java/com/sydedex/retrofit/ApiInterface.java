// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.retrofit;

import com.sydedex.agent.model.ApiResponse;
import com.sydedex.agent.model.GetConversationResponse;
import com.sydedex.agent.model.LoginModel;
import com.sydedex.agent.model.Message;
import com.sydedex.agent.model.MessagesData;
import com.sydedex.agent.model.broadcastResponse.BroadcastModel;
import com.sydedex.agent.model.broadcastStatus.BroadcastResponseModel;
import com.sydedex.agent.model.getConversationResponse.Conversation;
import com.sydedex.agent.model.user_details.UserDetailsResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The chat server's requests: each posts a JSON body and answers {statusCode, message, data}.
 */
public interface ApiInterface {

    /** Registers (or updates) the person with the chat; data is the chat user with its access token. */
    @POST("api/users/putUserDetails")
    Call<LoginModel> putUserDetails(@Body HashMap<String, Object> map);

    /** The person's support conversation, created with a welcome message when there is none. */
    @POST("api/conversation/support")
    Call<ApiResponse<Conversation>> getSupportConversation(@Body HashMap<String, Object> map);

    /** A page (page_start, 1-based) of a conversation's messages, oldest first, and who is typing. */
    @POST("api/conversation/getMessages")
    Call<ApiResponse<MessagesData>> getMessages(@Body HashMap<String, Object> map);

    /** Sends a message; data is the message as stored. */
    @POST("api/conversation/sendMessage")
    Call<ApiResponse<Message>> sendMessage(@Body HashMap<String, Object> map);

    /** Opens (1) or closes (2) a conversation. */
    @POST("api/conversation/changeChannelStatus")
    Call<GetConversationResponse> changeChannelStatus(@Body HashMap<String, Object> map);

    @POST("api/users/getUserDetails")
    Call<UserDetailsResponse> getUserDetails(@Body HashMap<String, Object> map);

    @POST("api/broadcast/start")
    Call<BroadcastResponseModel> startBroadcast(@Body HashMap<String, Object> map);

    /** The recipients of one broadcast (channel_id), from page_offset. */
    @POST("api/broadcast/getBroadcastDetails")
    Call<BroadcastResponseModel> updateBroadcast(@Body HashMap<String, Object> map);

    /** The agent's broadcast history, newest first, from page_offset. */
    @POST("api/broadcast/getBroadcastStatus")
    Call<BroadcastResponseModel> getBroadcastStatus(@Body HashMap<String, Object> map);

    @POST("api/broadcast/list")
    Call<BroadcastModel> getBroadcasts(@Body HashMap<String, Object> map);

    @POST("api/conversation/getConversations")
    Call<GetConversationResponse> getConversations(@Body HashMap<String, Object> map);
}
