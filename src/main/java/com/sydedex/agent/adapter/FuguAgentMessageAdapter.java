/*
 * Shows chat messages as one of four row kinds. The kind depends on whether the sender id equals
 * selfUserId and whether the message type is the file type. Text and image messages share one
 * layout, and file messages use another. Binding reads each Message's download status, message
 * status and audio flag to set the download button, progress wheel, retry row, play icon and time.
 * Click handlers are separate listener classes built with this adapter and the message or holder.
 * The static helpers here take the adapter as an argument. Download progress is kept on the
 * Message itself, so a row bound again after notifyItemChanged draws from it. The row of the audio
 * that is playing is shared with AgentChatActivity through playingAudioMuid and
 * playingAudioPosition, and playback goes through the single CommonMediaPlayer instance.
 */
package com.sydedex.agent.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.PRDownloader;
import com.sydedex.R;
import com.sydedex.agent.AgentChatActivity;
import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;
import com.sydedex.utils.CommonMediaPlayer;
import com.sydedex.utils.DateUtils;
import com.sydedex.utils.fileUpload.FileManager;
import com.sydedex.utils.filepicker.Util;
import com.sydedex.utils.loadingBox.ProgressWheel;

import java.util.List;

/**
 * Rows of the agent chat: text and image messages, and file messages (documents, video, audio)
 * with their download, open and play buttons; the person's own messages on the right, the other
 * side's on the left with the sender's name.
 */
public class FuguAgentMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FuguAgentMessageAdapter";

    /**
     * View type ids. getItemViewType returns them, and onCreateViewHolder uses them to pick the
     * layout, the side and the holder class.
     */
    private static final int SELF_MESSAGE = 0;
    private static final int OTHER_MESSAGE = 1;
    private static final int SELF_FILE = 2;
    private static final int OTHER_FILE = 3;

    /**
     * Percentage counted up by the download progress listener.
     */
    public int downloadProgress;

    private final AgentChatActivity activity;
    /**
     * The list is held by reference, not copied. Rows read it when they are bound, so whoever
     * changes it must notify the adapter.
     */
    private final List<Message> messages;
    /**
     * When this is null, every message counts as the other side's.
     */
    private final Long selfUserId;
    private final MessageActionListener messageActionListener;
    /**
     * Told when a call row is tapped; this chat has no call messages, so none is set.
     */
    private OnCallListener callListener;

    /**
     * Retry and cancel of a message that could not be sent.
     */
    public interface MessageActionListener {
        void onRetryClicked(String muid, int position);

        void onCancelClicked(String muid, int position);

        void onRetryUploadClicked(String muid, int position);
    }

    public interface OnCallListener {
        /**
         * 2 for an audio call, 1 for a video call.
         */
        void onCallClicked(int callType);
    }

    public FuguAgentMessageAdapter(AgentChatActivity activity, List<Message> messages, Long selfUserId, MessageActionListener messageActionListener) {
        this.activity = activity;
        this.messages = messages;
        this.selfUserId = selfUserId;
        this.messageActionListener = messageActionListener;
    }

    /**
     * Static accessors that give code outside the adapter its listener, activity and log tag.
     */
    public static OnCallListener getCallListener(FuguAgentMessageAdapter adapter) {
        return adapter.callListener;
    }

    public static AgentChatActivity getActivity(FuguAgentMessageAdapter adapter) {
        return adapter.activity;
    }

    public static MessageActionListener getMessageActionListener(FuguAgentMessageAdapter adapter) {
        return adapter.messageActionListener;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Downloads the message's file (its url; an image's image_url) into dirPath under the name
     * Util.buildFileName(fileName, muid), where FileManager.getLocalFilePath finds it; returns the
     * download's id.
     */
    public static int startDownload(FuguAgentMessageAdapter adapter, String dirPath, String fileName, Message message, int position) {
        // An image message downloads its image_url when one is set; every other message downloads
        // its url.
        String url = message.getUrl();
        if (message.getMessageType().intValue() == FuguAppConstant.IMAGE_MESSAGE && !TextUtils.isEmpty(message.getImageUrl())) {
            url = message.getImageUrl();
        }
        // The status is set before the download starts, so a row bound during the download shows
        // the wheel and hides the download button.
        message.setDownloadStatus(FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus);
        // The saved name is built by Util.buildFileName from the file name and muid. isDownloaded
        // and toggleAudio build the same name to find the local copy. The returned id is the one
        // that start() gives.
        return PRDownloader.download(url, dirPath, Util.buildFileName(fileName, message.getMuid())).build()
                .setOnStartOrResumeListener(new FuguAgentMessageAdapter$24(adapter))
                .setOnPauseListener(new FuguAgentMessageAdapter$23(adapter, message))
                .setOnProgressListener(new FuguAgentMessageAdapter$22(adapter, message))
                .start(new FuguAgentMessageAdapter$21(adapter, message, position));
    }

    /**
     * The local broadcast that tells the chat screen a download of the row at position ended.
     */
    public static Intent createDownloadIntent(FuguAgentMessageAdapter adapter, int position, int progress, String muid, int status) {
        // The screen's receiver reads the extras under the keys position, progress, muid and
        // status.
        Intent intent = new Intent(FuguAppConstant.HIPPO_FILE_DOWNLOAD);
        intent.putExtra("position", position);
        intent.putExtra("progress", progress);
        intent.putExtra("muid", muid);
        intent.putExtra("status", status);
        return intent;
    }

    /**
     * Plays the audio of the message (its local copy, else its url), or stops it when it is the
     * one playing; any other playing audio stops first.
     */
    public static void toggleAudio(FuguAgentMessageAdapter adapter, Message message, AppCompatImageView playButton, int position) {
        AgentChatActivity activity = adapter.activity;
        // Computed before the stop block below, because that block clears playingAudioMuid.
        boolean playing = !TextUtils.isEmpty(activity.playingAudioMuid) && activity.playingAudioMuid.equals(message.getMuid());
        // Stops any audio that is playing. It clears the playing flag on every message with that
        // muid and refreshes the row stored at playingAudioPosition, so its icon goes back to
        // play.
        if (!TextUtils.isEmpty(activity.playingAudioMuid)) {
            CommonMediaPlayer.getInstance().stop();
            for (Message other : adapter.messages) {
                if (activity.playingAudioMuid.equals(other.getMuid())) {
                    other.setAudioPlaying(false);
                }
            }
            activity.playingAudioMuid = "";
            adapter.notifyItemChanged(activity.playingAudioPosition);
        }
        // Tapping the audio that was playing only stops it: the icon is reset and playback does
        // not restart.
        if (playing) {
            playButton.setImageResource(R.drawable.hippo_music_player);
            return;
        }
        // Looks for the local copy under the same built name, in the folder mapped from the
        // document type. An empty path means no copy exists, so the url is streamed instead.
        String source = FileManager.getInstance().getLocalFilePath(Util.buildFileName(message.getFileName(), message.getMuid()), FuguAppConstant.FOLDER_TYPE.get(message.getDocumentType()));
        if (TextUtils.isEmpty(source)) {
            source = message.getUrl();
        }
        CommonMediaPlayer.getInstance().play(source, new FuguAgentMessageAdapter$19(adapter, message, position, playButton));
    }

    /**
     * Shows the image (imageUrl, else the message's url) in an app that views images.
     */
    public static void openImage(FuguAgentMessageAdapter adapter, AgentChatActivity activity, String imageUrl, ImageView imageView, Message message) {
        // Falls back to the message's url when imageUrl is empty. If no installed app handles the
        // intent, the catch shows the no_handler toast instead of crashing.
        String url = TextUtils.isEmpty(imageUrl) ? message.getUrl() : imageUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_handler), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // Compares the ids by value, using equals. The result decides both the side of the row and
        // the holder class.
        boolean self = selfUserId != null && selfUserId.equals(message.getUserId());
        // Only FILE_MESSAGE gets the file layout. Image, text and null-typed messages all use the
        // message layout.
        if (message.getMessageType() != null && message.getMessageType().intValue() == FuguAppConstant.FILE_MESSAGE) {
            return self ? SELF_FILE : OTHER_FILE;
        }
        return self ? SELF_MESSAGE : OTHER_MESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must have a LinearLayout root and contain the llMessageBg and tvUserName
        // ids, because the lines below cast the root and look up those views.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        boolean self = viewType == SELF_MESSAGE || viewType == SELF_FILE;
        View view;
        if (viewType == SELF_FILE || viewType == OTHER_FILE) {
            view = inflater.inflate(R.layout.hippo_item_file_message, parent, false);
        } else {
            view = inflater.inflate(R.layout.hippo_item_message, parent, false);
        }
        // own messages on the right in their own colour, the other side's on the left with the name
        ((LinearLayout) view).setGravity(self ? Gravity.END : Gravity.START);
        view.findViewById(R.id.llMessageBg).setBackgroundResource(self ? R.color.hippo_chat_self_bubble : R.color.hippo_chat_other_bubble);
        view.findViewById(R.id.tvUserName).setVisibility(self ? View.GONE : View.VISIBLE);
        // The holder class matches the view type, so the instanceof checks during binding follow
        // the same split.
        if (viewType == SELF_FILE) {
            return new SelfVideoMessageViewHolder(view);
        }
        if (viewType == OTHER_FILE) {
            return new OtherVideoMessageViewHolder(view);
        }
        if (viewType == SELF_MESSAGE) {
            return new SelfMessageViewHolder(view);
        }
        return new OtherMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = messages.get(position);
        // File holders extend FileViewHolder, and the others extend MessageViewHolder, so the cast
        // in each branch holds.
        if (holder instanceof FileViewHolder) {
            bindFile((FileViewHolder) holder, message, position);
        } else {
            bindMessage((MessageViewHolder) holder, message, position);
        }
    }

    private void bindMessage(MessageViewHolder holder, Message message, int position) {
        // The name is set on own rows too, where onCreateViewHolder has already hidden it.
        holder.tvUserName.setText(message.getFullName());
        holder.tvMsg.setText(message.getMessage());
        // Hides the text view when there is no text, as with an image sent without a caption.
        holder.tvMsg.setVisibility(TextUtils.isEmpty(message.getMessage()) ? View.GONE : View.VISIBLE);
        holder.tvTime.setText(getTimeText(message));
        if (message.getMessageType() != null && message.getMessageType().intValue() == FuguAppConstant.IMAGE_MESSAGE) {
            holder.ivImageMsg.setVisibility(View.VISIBLE);
            // Loads image_url when it is set, else url, the same choice startDownload makes.
            Glide.with(activity).load(TextUtils.isEmpty(message.getImageUrl()) ? message.getUrl() : message.getImageUrl()).into(holder.ivImageMsg);
            boolean downloading = message.getDownloadStatus() == FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus;
            holder.progressWheel.setVisibility(downloading ? View.VISIBLE : View.GONE);
            // Shows the download button only when no download is running and no copy exists. A
            // copy exists when the status is completed or a local file is found in the "image"
            // folder type.
            holder.ivDownload.setVisibility(downloading || isDownloaded(message, "image") ? View.GONE : View.VISIBLE);
            holder.ivDownload.setOnClickListener(new FuguAgentMessageAdapter$20(this, holder.progressWheel, holder.ivDownload, message, position));
        } else {
            holder.ivImageMsg.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.GONE);
            holder.ivDownload.setVisibility(View.GONE);
        }
        if (holder instanceof SelfMessageViewHolder) {
            SelfMessageViewHolder selfHolder = (SelfMessageViewHolder) holder;
            selfHolder.ivImageMsg.setOnClickListener(new FuguAgentMessageAdapter$4(this, message, selfHolder));
            // The retry and cancel row shows only for MESSAGE_FAILED. A null status hides it.
            selfHolder.llRetry.setVisibility(message.getMessageStatus() != null && message.getMessageStatus().intValue() == FuguAppConstant.MESSAGE_FAILED ? View.VISIBLE : View.GONE);
            selfHolder.tvTryAgain.setOnClickListener(new FuguAgentMessageAdapter$5(this, message, selfHolder));
            selfHolder.tvCancel.setOnClickListener(new FuguAgentMessageAdapter$6(this, selfHolder, message));
        } else {
            // Rows that are not own rows always get an OtherMessageViewHolder, so this cast holds.
            holder.ivImageMsg.setOnClickListener(new FuguAgentMessageAdapter$3(this, message, (OtherMessageViewHolder) holder));
        }
    }

    private void bindFile(FileViewHolder holder, Message message, int position) {
        // An empty document type becomes "file". That value picks both the branch below and the
        // folder used to look up a local copy.
        String documentType = TextUtils.isEmpty(message.getDocumentType()) ? "file" : message.getDocumentType();
        holder.tvUserName.setText(message.getFullName());
        holder.tvFileName.setText(message.getFileName());
        // A null size shows as empty text. Otherwise the bytes are shown in a short unit form,
        // such as kB or MB.
        holder.tvFileSize.setText(message.getFileSize() == null ? "" : Formatter.formatShortFileSize(activity, message.getFileSize()));
        holder.tvMsg.setText(message.getMessage());
        holder.tvMsg.setVisibility(TextUtils.isEmpty(message.getMessage()) ? View.GONE : View.VISIBLE);
        holder.tvTime.setText(getTimeText(message));

        // The same state rule as image rows: the wheel shows while downloading, and the download
        // button shows only when there is neither a download in progress nor a local copy.
        boolean downloading = message.getDownloadStatus() == FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus;
        boolean downloaded = isDownloaded(message, documentType);
        holder.progressWheel.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.ivFileDownload.setVisibility(downloading || downloaded ? View.GONE : View.VISIBLE);

        // The type is compared, ignoring case, with the enum constant's string form, so "audio"
        // and "AUDIO" take the same branch.
        if (documentType.equalsIgnoreCase(FuguAppConstant.DocumentType.AUDIO.toString())) {
            // audio plays from its local copy or its url
            holder.ivFilePlay.setVisibility(View.VISIBLE);
            // The icon is taken from the message's playing flag, so a row bound again while its
            // audio plays shows pause.
            holder.ivFilePlay.setImageResource(message.isAudioPlaying() ? R.drawable.hippo_song_pause : R.drawable.hippo_music_player);
            if (holder instanceof SelfVideoMessageViewHolder) {
                holder.ivFilePlay.setOnClickListener(new FuguAgentMessageAdapter$15(this, message, holder.ivFilePlay, position));
            } else {
                holder.ivFilePlay.setOnClickListener(new FuguAgentMessageAdapter$17(this, message, holder.ivFilePlay, position));
            }
            holder.llFile.setOnClickListener(new FuguAgentMessageAdapter$18(this, message, holder.ivFilePlay, position));
        } else if (documentType.equalsIgnoreCase(FuguAppConstant.DocumentType.VIDEO.toString())) {
            // video plays from its local copy or streams from its url
            holder.ivFilePlay.setVisibility(View.VISIBLE);
            holder.ivFilePlay.setImageResource(R.drawable.hippo_chat_play);
            holder.ivFilePlay.setOnClickListener(new FuguAgentMessageAdapter$10(this, message));
            holder.llFile.setOnClickListener(new FuguAgentMessageAdapter$10(this, message));
        } else {
            // other files open once downloaded
            holder.ivFilePlay.setVisibility(downloaded ? View.VISIBLE : View.GONE);
            holder.ivFilePlay.setImageResource(R.drawable.hippo_chat_open);
            holder.ivFilePlay.setOnClickListener(new FuguAgentMessageAdapter$16(this, message));
            holder.llFile.setOnClickListener(new FuguAgentMessageAdapter$16(this, message));
        }

        // The download and retry handlers get the holder kind that matches the row. The retry row
        // exists only on own file rows.
        if (holder instanceof SelfVideoMessageViewHolder) {
            SelfVideoMessageViewHolder selfHolder = (SelfVideoMessageViewHolder) holder;
            selfHolder.ivFileDownload.setOnClickListener(new FuguAgentMessageAdapter$13(this, selfHolder, message, position));
            // Shown only for MESSAGE_FAILED, as on text rows.
            selfHolder.llRetry.setVisibility(message.getMessageStatus() != null && message.getMessageStatus().intValue() == FuguAppConstant.MESSAGE_FAILED ? View.VISIBLE : View.GONE);
            selfHolder.tvTryAgain.setOnClickListener(new FuguAgentMessageAdapter$12(this, selfHolder, message));
            selfHolder.tvCancel.setOnClickListener(new FuguAgentMessageAdapter$11(this, selfHolder, message));
        } else {
            holder.ivFileDownload.setOnClickListener(new FuguAgentMessageAdapter$14(this, (OtherVideoMessageViewHolder) holder, message, position));
        }
    }

    /**
     * Whether the message's file was downloaded: just now, or earlier (a local copy exists).
     */
    private boolean isDownloaded(Message message, String documentType) {
        // A download that has just completed counts at once, with no file lookup.
        if (message.getDownloadStatus() == FuguAppConstant.DownloadStatus.DOWNLOAD_COMPLETED.downloadStatus) {
            return true;
        }
        // The local file is looked up under the same built name and folder that startDownload and
        // toggleAudio use.
        return !TextUtils.isEmpty(FileManager.getInstance().getLocalFilePath(Util.buildFileName(message.getFileName(), message.getMuid()), FuguAppConstant.FOLDER_TYPE.get(documentType)));
    }

    /**
     * The local time of the message, or "Sending..." while the server has not stored it.
     */
    private String getTimeText(Message message) {
        // An unsent message shows the sending string instead of a time, whatever dateTime holds.
        if (message.getMessageStatus() != null && message.getMessageStatus().intValue() == FuguAppConstant.MESSAGE_UNSENT) {
            return activity.getString(R.string.hippo_chat_sending);
        }
        if (TextUtils.isEmpty(message.getDateTime())) {
            return "";
        }
        // Parses the stored timestamp, with its milliseconds and a literal Z, and formats it as a
        // 12-hour time. A time of 14:05 shows as "02:05 PM".
        return DateUtils.getInstance().convertDate(message.getDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a");
    }

    /**
     * Views of a text or image message.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once when the holder is built, so binding does not call
         * findViewById again.
         */
        final TextView tvUserName;
        final TextView tvMsg;
        final TextView tvTime;
        final AppCompatImageView ivImageMsg;
        final AppCompatImageView ivDownload;
        final ProgressWheel progressWheel;

        MessageViewHolder(View view) {
            super(view);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvMsg = view.findViewById(R.id.tvMsg);
            tvTime = view.findViewById(R.id.tvTime);
            ivImageMsg = view.findViewById(R.id.ivImageMsg);
            ivDownload = view.findViewById(R.id.ivDownload);
            progressWheel = view.findViewById(R.id.progress_wheel);
        }
    }

    /**
     * The person's own text or image message, with retry and cancel when it could not be sent.
     */
    public static class SelfMessageViewHolder extends MessageViewHolder {
        final LinearLayout llRetry;
        final TextView tvTryAgain;
        final TextView tvCancel;

        SelfMessageViewHolder(View view) {
            super(view);
            llRetry = view.findViewById(R.id.llRetry);
            tvTryAgain = view.findViewById(R.id.tvTryAgain);
            tvCancel = view.findViewById(R.id.tvCancel);
        }

        /**
         * A static getter that gives outside code the row's image view.
         */
        public static ImageView getMessageImage(SelfMessageViewHolder holder) {
            return holder.ivImageMsg;
        }
    }

    /**
     * A text or image message of the other side.
     */
    public static class OtherMessageViewHolder extends MessageViewHolder {

        OtherMessageViewHolder(View view) {
            super(view);
        }

        public static ImageView getMessageImage(OtherMessageViewHolder holder) {
            return holder.ivImageMsg;
        }
    }

    /**
     * Views of a file message: name, size, download button with its progress wheel, and the
     * play or open button.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both file layouts must contain every id looked up below, because binding uses these
         * fields without null checks.
         */
        final TextView tvUserName;
        final LinearLayout llFile;
        final TextView tvFileName;
        final TextView tvFileSize;
        final TextView tvMsg;
        final TextView tvTime;
        final AppCompatImageView ivFileDownload;
        final AppCompatImageView ivFilePlay;
        final ProgressWheel progressWheel;

        FileViewHolder(View view) {
            super(view);
            tvUserName = view.findViewById(R.id.tvUserName);
            llFile = view.findViewById(R.id.llFile);
            tvFileName = view.findViewById(R.id.tvFileName);
            tvFileSize = view.findViewById(R.id.tvFileSize);
            tvMsg = view.findViewById(R.id.tvMsg);
            tvTime = view.findViewById(R.id.tvTime);
            ivFileDownload = view.findViewById(R.id.ivFileDownload);
            ivFilePlay = view.findViewById(R.id.ivFilePlay);
            progressWheel = view.findViewById(R.id.progress_wheel);
        }
    }

    /**
     * The person's own file message.
     */
    public static class SelfVideoMessageViewHolder extends FileViewHolder {
        final LinearLayout llRetry;
        final TextView tvTryAgain;
        final TextView tvCancel;

        SelfVideoMessageViewHolder(View view) {
            super(view);
            llRetry = view.findViewById(R.id.llRetry);
            tvTryAgain = view.findViewById(R.id.tvTryAgain);
            tvCancel = view.findViewById(R.id.tvCancel);
        }

        /**
         * Static getters that give outside code the wheel and button. A download handler can use
         * them to switch between the two.
         */
        public static ProgressWheel getProgressWheel(SelfVideoMessageViewHolder holder) {
            return holder.progressWheel;
        }

        public static AppCompatImageView getDownloadButton(SelfVideoMessageViewHolder holder) {
            return holder.ivFileDownload;
        }
    }

    /**
     * A file message of the other side.
     */
    public static class OtherVideoMessageViewHolder extends FileViewHolder {

        OtherVideoMessageViewHolder(View view) {
            super(view);
        }

        /**
         * The same getters for the other side's file rows.
         */
        public static ProgressWheel getProgressWheel(OtherVideoMessageViewHolder holder) {
            return holder.progressWheel;
        }

        public static AppCompatImageView getDownloadButton(OtherVideoMessageViewHolder holder) {
            return holder.ivFileDownload;
        }
    }
}
