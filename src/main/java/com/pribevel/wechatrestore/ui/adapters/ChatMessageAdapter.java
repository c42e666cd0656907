/*
 * Displays a restored chat as a RecyclerView list in which timestamp separator rows are
 * interleaved with message rows. setMessages flattens a message list into datas, putting a
 * ChatTimeBean before the first message and before any message that comes more than 30 seconds
 * after the one before it. getItemViewType turns each row into a numeric code from its content
 * class and from whether its real username equals myUsername. onCreateViewHolder maps that code to
 * a layout and holder, and onBindViewHolder recomputes the code to cast the holder and content
 * before filling them. The canViewMessage flag, also pushed into the TextProcessor, gates voice
 * playback, video and file viewing. The shared Mp3Palyer remembers which voice row is playing, so
 * recycling or detaching that row stops the audio.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.CustomEmojiContent;
import com.pribevel.wechatrestore.core.services.messages.content.EmojiContent;
import com.pribevel.wechatrestore.core.services.messages.content.FileContent;
import com.pribevel.wechatrestore.core.services.messages.content.ImageContent;
import com.pribevel.wechatrestore.core.services.messages.content.LinkContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationSharingContent;
import com.pribevel.wechatrestore.core.services.messages.content.MiniProgramShareContent;
import com.pribevel.wechatrestore.core.services.messages.content.NameCardContent;
import com.pribevel.wechatrestore.core.services.messages.content.QunliaoRecordContent;
import com.pribevel.wechatrestore.core.services.messages.content.RedEnvelopContent;
import com.pribevel.wechatrestore.core.services.messages.content.SpeakContent;
import com.pribevel.wechatrestore.core.services.messages.content.SystemMessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.TextContent;
import com.pribevel.wechatrestore.core.services.messages.content.VideoContent;
import com.pribevel.wechatrestore.core.services.messages.content.YuyinTipContent;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.beans.ChatTimeBean;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui.viewholder.message.CustomEmojiMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.EmojiMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.FileMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.ImageMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.LinkMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.LocationMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.LocationSharingHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.MessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.MiniProgramShareMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.NameCardHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.PublicMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.QunliaoRecordMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.RedEnvelopMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.SpeakMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.TextMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.VideoMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.YuyinTipHolder;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ScreenUtil;
import com.pribevel.wechatrestore.utils.VideoUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

/**
 * Most content kinds use two codes: the one ending in 1 is the user's own layout and the one
 * ending in 0 is the other party's. The location sharing, custom emoji and mini program share
 * pairs (11002 to 11007) reverse this, so their even code is the user's own side.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as given to setMessages; the rows actually shown and counted come from datas.
     */
    private List<RMessage> messages = new ArrayList<>();
    /**
     * Flattened display rows: ChatTimeBean separators and RMessage entries in display order.
     * RecyclerView positions index straight into this list, so changes to it after the adapter is
     * attached need a matching notify call.
     */
    private List<Object> datas = new ArrayList<>();
    private Context context;
    private String myUsername;
    /**
     * Formats separator times to the minute, so two separators within the same minute read the
     * same.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private List<VideoMessageHolder> videoMessageHolders = new ArrayList<>();
    /**
     * Shared player that records which SpeakMessageHolder started the current playback, so recycle
     * and detach callbacks can stop only that row.
     */
    private Mp3Palyer mp3Palyer;
    /**
     * Starts as false until setCanViewMessage is called, so voice playback and video are locked
     * from the first bind.
     */
    private boolean canViewMessage;
    private TextProcessor textProcessor;
    /**
     * The TextProcessor formats every text row and later receives the view flag through
     * setCanViewMessage.
     */
    public ChatMessageAdapter(Context context, String myUsername, Mp3Palyer mp3Palyer, TextProcessor textProcessor) {
        this.textProcessor = textProcessor;
        this.context = context;
        this.myUsername = myUsername;
        this.mp3Palyer = mp3Palyer;
    }

    /**
     * Maps each code from getItemViewType to a layout and holder class, and onBindViewHolder casts
     * to that same class. A new code therefore needs matching entries in getItemViewType, here,
     * and in the bind switch.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Text rows from either side inflate the same layout.
            case 1001:
            case 1000:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_text_other, parent, false);
                holder = new TextMessageHolder(view);
                break;
            case 2000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_image_other, parent, false);
                holder = new ImageMessageHolder(view);
                break;
            case 2001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_image_me, parent, false);
                holder = new ImageMessageHolder(view);
                break;
            case 3000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_speak_other, parent, false);
                holder = new SpeakMessageHolder(view);
                break;
            case 3001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_speak_me, parent, false);
                holder = new SpeakMessageHolder(view);
                break;
            case 4000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_emoji_other, parent, false);
                holder = new EmojiMessageHolder(view);
                break;
            case 4001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_emoji_me, parent, false);
                holder = new EmojiMessageHolder(view);
                break;
            case 5000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_video_other, parent, false);
                holder = new VideoMessageHolder(view);
                break;
            case 5001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_video_me, parent, false);
                holder = new VideoMessageHolder(view);
                break;
            case 6000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_link_other, parent, false);
                holder = new LinkMessageHolder(view);
                break;
            case 6001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_link_me, parent, false);
                holder = new LinkMessageHolder(view);
                break;
            case 7000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_file_other, parent, false);
                holder = new FileMessageHolder(view);
                break;
            case 7001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_file_me, parent, false);
                holder = new FileMessageHolder(view);
                break;
            case 8000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_other, parent, false);
                holder = new LocationMessageHolder(view);
                break;
            case 8001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_me, parent, false);
                holder = new LocationMessageHolder(view);
                break;
            case 9000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_namecard_other, parent, false);
                holder = new NameCardHolder(view);
                break;
            case 9001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_namecard_me, parent, false);
                holder = new NameCardHolder(view);
                break;
            case 10000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_redenvelop_other, parent, false);
                holder = new RedEnvelopMessageHolder(view);
                break;
            case 10001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_redenvelop_me, parent, false);
                holder = new RedEnvelopMessageHolder(view);
                break;
            case 11000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_qunliao_record_other, parent, false);
                holder = new QunliaoRecordMessageHolder(view);
                break;
            case 11001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_qunliao_record_me, parent, false);
                holder = new QunliaoRecordMessageHolder(view);
                break;
            case 11002:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_sharing_me, parent, false);
                holder = new LocationSharingHolder(view);
                break;
            case 11003:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_sharing_other, parent, false);
                holder = new LocationSharingHolder(view);
                break;
            case 11004:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_custom_emoji_me, parent, false);
                holder = new CustomEmojiMessageHolder(view);
                break;
            case 11005:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_custom_emoji_other, parent, false);
                holder = new CustomEmojiMessageHolder(view);
                break;
            case 11006:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_miniprogramshare_me, parent, false);
                holder = new MiniProgramShareMessageHolder(view);
                break;
            case 11007:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_miniprogramshare_other, parent, false);
                holder = new MiniProgramShareMessageHolder(view);
                break;
            // System messages, time separators (1000000) and any code not listed here get the
            // public layout. That includes the 0 returned for unknown row objects.
            case 900000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_public, parent, false);
                holder = new PublicMessageHolder(view);
                break;
            case 900001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_yuyin_tip, parent, false);
                holder = new YuyinTipHolder(view);
                break;
            case 1000000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_public, parent, false);
                holder = new PublicMessageHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_public, parent, false);
                holder = new PublicMessageHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Recomputes the view type for the position instead of inspecting the holder. It relies on
     * that type matching the one the holder was created with, because each case casts both holder
     * and content without checks.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = datas.get(position);
        final int viewType = getItemViewType(position);
        // Separator rows carry only the preformatted time string.
        if (viewType == 1000000) {
            PublicMessageHolder messageHolder = (PublicMessageHolder) holder;
            ChatTimeBean chatTimeBean = (ChatTimeBean) object;
            messageHolder.tvText.setText(chatTimeBean.getTime());

        } else if (object instanceof RMessage) {

            RMessage rMessage = (RMessage) object;
            final MessageContent messageContent = rMessage.getMessageContent();

            switch (viewType) {

                case 1001:
                case 1000: {

                    TextMessageHolder textMessageHolder = (TextMessageHolder) holder;
                    // The final else of getItemViewType also gives 1000/1001 for content classes
                    // it does not list. Those rows fall back to the message's raw content string,
                    // and both paths go through textProcessor.
                    if (messageContent instanceof TextContent) {
                        TextContent textContent = (TextContent) messageContent;

                        String processedText = textProcessor.processMessage(textContent.getContent());

                        textMessageHolder.tvMessage.setText(processedText);
                    } else {
                        String processedText = textProcessor.processMessage(rMessage.getContent());

                        textMessageHolder.tvMessage.setText(processedText);
                    }
                    break;
                }

                case 2000:
                case 2001: {

                    ImageMessageHolder imageMessageHolder = (ImageMessageHolder) holder;
                    ImageContent imageContent = (ImageContent) messageContent;

                    // The thumbnail is loaded, not the full image. Its stored width and height are
                    // treated as dp and converted to pixels, so override decodes it at that
                    // on-screen size.
                    File file = new File(imageContent.getThumbPath());
                    int desWidth = ScreenUtil.dp2px(context, imageContent.getThumbWidth());
                    int desHeight = ScreenUtil.dp2px(context, imageContent.getThumbHeight());

                    GlideApp.with(context).load(file).fitCenter().placeholder(R.drawable.ic_image_gray).override(desWidth, desHeight).into(imageMessageHolder.ivImage);

                    // Tapping opens the full-size image path, not the thumbnail shown in the row.
                    imageMessageHolder.ivImage.setOnClickListener(view -> {
                        NavigateUtil.goImageViewActivity(context, imageContent.getBigImgPath(), false);
                    });
                    break;
                }
                case 3000:
                case 3001: {

                    final SpeakMessageHolder viewHolder = (SpeakMessageHolder) holder;
                    final SpeakContent speakContent = (SpeakContent) messageContent;

                    // The arithmetic is evaluated before the string join because the expression
                    // runs left to right. For an integral length of 2500 this gives 2500/1000 = 2,
                    // plus 1, so 3'' is shown; 2000 also gives 3'' and 0 gives 1''.
                    String text = speakContent.getVoiceLength() / 1000 + 1 + "''";
                    viewHolder.tvVoiceLength.setText(text);

                    viewHolder.llVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The flag is read when the row is tapped, so a later
                                // setCanViewMessage call takes effect for rows that are already
                                // bound, without a rebind.
                                if (!canViewMessage) {
                                    NavigateUtil.showBuyVipTip(context, ProductTypeEnum.TYPE_FILE_RECOVER, "购买文档恢复服务");
                                    return;
                                }
                                // The voice file is looked up as the content's file name plus .mp3
                                // inside the voice unzip directory.
                                String mp3File = PathUtil.getVoiceFileUnzipDir() + File.separator + speakContent.getFileName() + ".mp3";
                                File file = new File(mp3File);
                                // When that mp3 is absent, a fixed aaa.pcm file in the same
                                // directory is deleted first. playMp3 is then called with the mp3
                                // path either way.
                                if (!file.exists()) {
                                    String pcmFile = PathUtil.getVoiceFileUnzipDir() + File.separator + "aaa.pcm";
                                    File pcm = new File(pcmFile);
                                    pcm.delete();
                                }
                                mp3Palyer.playMp3(context, mp3File, viewHolder.ivVoiceIcon);
                                // Set after playMp3 so onViewRecycled and onViewDetachedFromWindow
                                // can tell whether this row is the one playing.
                                mp3Palyer.setCurrenViewHolder(viewHolder);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case 4000:
                case 4001: {
                    EmojiMessageHolder emojiMessageHolder = (EmojiMessageHolder) holder;
                    EmojiContent emojiContent = (EmojiContent) messageContent;

                    // Unlike image rows, these sizes go to Glide as stored, without dp conversion.
                    int width = emojiContent.getWidth();
                    int height = emojiContent.getHeight();
                    // Sources are tried in order: CDN URL, then thumbnail URL, then local file,
                    // and finally the gray placeholder drawable itself. The first non-empty string
                    // wins, so an empty CDN URL with a set thumbnail URL loads the thumbnail.
                    if (!TextUtils.isEmpty(emojiContent.getCdnurl())) {
                        GlideApp.with(context).load(emojiContent.getCdnurl()).fitCenter().placeholder(R.drawable.ic_image_gray).override(width, height).into(emojiMessageHolder.ivImage);

                    } else if (!TextUtils.isEmpty(emojiContent.getThumburl())) {
                        GlideApp.with(context).load(emojiContent.getThumburl()).fitCenter().placeholder(R.drawable.ic_image_gray).override(width, height).into(emojiMessageHolder.ivImage);

                    } else if (!TextUtils.isEmpty(emojiContent.getFilepath())) {
                        File file = new File(emojiContent.getFilepath());
                        GlideApp.with(context).load(file).fitCenter().placeholder(R.drawable.ic_image_gray).override(width, height).into(emojiMessageHolder.ivImage);
                    } else {
                        GlideApp.with(context).load(context.getResources().getDrawable(R.drawable.ic_image_gray)).fitCenter().override(width, height).into(emojiMessageHolder.ivImage);
                    }
                    break;
                }
                case 5000:
                case 5001: {

                    VideoMessageHolder videoMessageHolder = (VideoMessageHolder) holder;
                    VideoContent videoContent = (VideoContent) messageContent;

                    // The player is given the video path in list-window mode with an empty title.
                    videoMessageHolder.videoplayer.setUp(videoContent.getVideoPath(), JZVideoPlayer.SCREEN_WINDOW_LIST, "");

                    // Overlay visibility is decided at bind time, so after the flag changes a row
                    // must be rebound before its overlay updates. While the overlay is visible it
                    // takes the taps and shows the purchase prompt instead of playing.
                    if (canViewMessage) {
                        videoMessageHolder.shaderLayer.setVisibility(View.GONE);
                    } else {
                        videoMessageHolder.shaderLayer.setVisibility(View.VISIBLE);
                        videoMessageHolder.shaderLayer.setOnClickListener(view -> {
                            NavigateUtil.showBuyVipTip(context, ProductTypeEnum.TYPE_VOICE_RECOVER, "温馨提示", "购买会员后才能查看视频。", "购买语音恢复服务");
                        });
                    }
                    // The video's own width and height size both thumbnails; the result is
                    // {height, width}. The file is opened on every bind, on the UI thread.
                    int[] widthHeight = VideoUtil.getVideoWidthHeight(videoContent.getVideoPath());

                    // The same cover image fills both the player's thumbnail and the overlay's
                    // image, so the row looks alike whether or not the overlay is shown.
                    GlideApp.with(context).load(videoContent.getImgPath()).fitCenter().override(widthHeight[1], widthHeight[0]).into(videoMessageHolder.videoplayer.thumbImageView);
                    GlideApp.with(context).load(videoContent.getImgPath()).fitCenter().override(widthHeight[1], widthHeight[0]).into(videoMessageHolder.shaderLayerVideoImg);
                    break;
                }

                case 6000:
                case 6001: {

                    LinkMessageHolder linkMessageHolder = (LinkMessageHolder) holder;
                    LinkContent linkContent = (LinkContent) messageContent;

                    linkMessageHolder.tvTitle.setText(linkContent.getTitle());
                    linkMessageHolder.tvDesc.setText(linkContent.getDesc());
                    // The whole row is the tap target, and the link title is reused as the web
                    // view title.
                    linkMessageHolder.itemView.setOnClickListener(view -> {
                        NavigateUtil.goWebViewActivity(context, linkContent.getTitle(), linkContent.getUrl());
                    });
                    break;
                }

                case 7000:
                case 7001: {

                    FileMessageHolder fileMessageHolder = (FileMessageHolder) holder;
                    FileContent fileContent = (FileContent) messageContent;

                    fileMessageHolder.tvFileName.setText(fileContent.getFilename());
                    fileMessageHolder.tvFileSize.setText(fileContent.getFiledesc());
                    // The icon is chosen from the file path, not from the display name.
                    fileMessageHolder.ivFileIcon.setImageResource(FileUtil.getFileIcon(fileContent.getFilePath()));
                    // The flag is passed to the file viewer as it stands when tapped, and that
                    // screen decides what to allow.
                    fileMessageHolder.ll_file_container.setOnClickListener(view -> {
                        NavigateUtil.goFileViewActivity(context, fileContent.getFilePath(), canViewMessage, false);
                    });
                    break;
                }


                case 8000:
                case 8001: {

                    LocationMessageHolder locationMessageHolder = (LocationMessageHolder) holder;
                    LocationContent locationContent = (LocationContent) messageContent;

                    locationMessageHolder.tvTitle.setText(locationContent.getPoiname());
                    locationMessageHolder.tvDesc.setText(locationContent.getLabel());
                    // Location rows open a web view on the location URL, titled with the place
                    // name.
                    locationMessageHolder.itemView.setOnClickListener(view -> {
                        NavigateUtil.goWebViewActivity(context, locationContent.getPoiname(), locationContent.getUrl());
                    });
                    break;
                }

                case 9000:
                case 9001: {

                    NameCardHolder nameCardHolder = (NameCardHolder) holder;
                    NameCardContent nameCardContent = (NameCardContent) messageContent;

                    nameCardHolder.tvName.setText(nameCardContent.getNickname());
                    // The avatar placeholder shows while the small head image loads.
                    GlideApp.with(context).load(nameCardContent.getSmallheadimgurl()).fitCenter().placeholder(R.drawable.afo).into(nameCardHolder.ivIcon);

                    // The label depends on the card's username: a gh_ prefix is checked first,
                    // then an @stranger suffix, else the generic label is used. For example,
                    // gh_news gets the first label even if it also ended in @stranger.
                    if (nameCardContent.getUsername().startsWith("gh_")) {
                        nameCardHolder.tvLabel.setText("公众号名片");
                    } else if (nameCardContent.getUsername().endsWith("@stranger")) {
                        nameCardHolder.tvLabel.setText("个人名片");
                    } else {
                        nameCardHolder.tvLabel.setText("名片");
                    }
                    break;
                }

                case 10000:
                case 10001: {
                    RedEnvelopMessageHolder redEnvelopMessageHolder = (RedEnvelopMessageHolder) holder;
                    RedEnvelopContent redEnvelopContent = (RedEnvelopContent) messageContent;

                    // An isSend value of 1 selects the sender-side title and description; any
                    // other value, including 0, selects the receiver-side pair.
                    if (rMessage.getIsSend() == 1) {
                        redEnvelopMessageHolder.tvTitle.setText(redEnvelopContent.getSendertitle());
                        redEnvelopMessageHolder.tvDesc.setText(redEnvelopContent.getSenderdesc());

                    } else {
                        redEnvelopMessageHolder.tvTitle.setText(redEnvelopContent.getReceivertitle());
                        redEnvelopMessageHolder.tvDesc.setText(redEnvelopContent.getReceiverdesc());
                    }

                    GlideApp.with(context).load(redEnvelopContent.getIconUrl()).fitCenter().placeholder(R.drawable.ic_image_gray).into(redEnvelopMessageHolder.ivIcon);
                    break;
                }
                case 11000:
                case 11001: {

                    QunliaoRecordMessageHolder qunliaoRecordMessageHolder = (QunliaoRecordMessageHolder) holder;
                    QunliaoRecordContent qunliaoRecordContent = (QunliaoRecordContent) messageContent;

                    qunliaoRecordMessageHolder.tvTitle.setText(qunliaoRecordContent.getTitle());
                    qunliaoRecordMessageHolder.tvDesc.setText(qunliaoRecordContent.getDesc());
                    break;
                }

                case 11003:
                case 11002: {

                    LocationSharingHolder locationSharingHolder = (LocationSharingHolder) holder;
                    LocationSharingContent locationSharingContent = (LocationSharingContent) messageContent;

                    // Only the text is shown; no tap action is attached to these rows.
                    locationSharingHolder.tvMessage.setText(locationSharingContent.getText());
                    break;
                }

                case 11005:
                case 11004: {

                    break;
                }

                case 11006:
                case 11007: {

                    MiniProgramShareMessageHolder miniProgramShareMessageHolder = (MiniProgramShareMessageHolder) holder;
                    MiniProgramShareContent miniProgramShareContent = (MiniProgramShareContent) messageContent;

                    // The source display name goes into the user name slot and the mini program's
                    // icon into the user icon slot.
                    miniProgramShareMessageHolder.tvUserName.setText(miniProgramShareContent.getSourcedisplayname());
                    miniProgramShareMessageHolder.tvTitle.setText(miniProgramShareContent.getTitle());
                    GlideApp.with(context).load(miniProgramShareContent.getWeappiconurl()).fitCenter().into(miniProgramShareMessageHolder.ivUserIcon);
                    break;
                }
                case 900000: {

                    PublicMessageHolder publicMessageHolder = (PublicMessageHolder) holder;
                    SystemMessageContent systemMessageContent = (SystemMessageContent) messageContent;

                    publicMessageHolder.tvText.setText(systemMessageContent.getMessage());
                    break;
                }
                case 900001: {

                    YuyinTipHolder yuyinTipHolder = (YuyinTipHolder) holder;
                    YuyinTipContent yuyinTipContent = (YuyinTipContent) messageContent;

                    yuyinTipHolder.tvText.setText(yuyinTipContent.getMessage());
                    break;
                }

                default: {
                    PublicMessageHolder publicMessageHolder = (PublicMessageHolder) holder;
                    publicMessageHolder.tvText.setText(rMessage.getContent());
                    break;
                }
            }
            // Only holders that extend MessageHolder get an avatar. Its URL is looked up in the
            // current user's data by the content's real username, the same name getItemViewType
            // compares with myUsername.
            if (holder instanceof MessageHolder) {
                MessageHolder messageHolder = (MessageHolder) holder;
                final String username = rMessage.getMessageContent().getRealUsername();

                GlideApp.with(context).load(AppData.getCurrentUserData().getUserThumImgUrl(username)).placeholder(R.drawable.afo).fitCenter().into(messageHolder.ivContactPic);
                // Tapping the avatar opens that contact's info screen.
                messageHolder.ivContactPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigateUtil.goContactInfoActivity(context, username);
                    }
                });
            }
        }
    }

    // 1000000 marks a time separator row; other types pair the content kind with the sender side
    @Override
    public int getItemViewType(int position) {
        // Rows that are neither ChatTimeBean nor RMessage get 0. onCreateViewHolder maps 0 to the
        // public layout, and onBindViewHolder leaves that row unfilled.
        Object o = datas.get(position);
        if (o instanceof ChatTimeBean) {
            return 1000000;

        } else if (o instanceof RMessage) {

            RMessage m = (RMessage) o;
            MessageContent messageContent = m.getMessageContent();
            // The side is decided by comparing the content's real username with myUsername, not by
            // the message's isSend value. Because equals is called on the content's name, that
            // name must be non-null.
            final boolean isMyMessage = messageContent.getRealUsername().equals(myUsername);

            // Checks run in order and the first match wins. System messages and voice tips get a
            // single code whichever side sent them.
            if (messageContent instanceof TextContent) {
                return isMyMessage ? 1001 : 1000;
            } else if (messageContent instanceof EmojiContent) {
                return isMyMessage ? 4001 : 4000;
            } else if (messageContent instanceof FileContent) {
                return isMyMessage ? 7001 : 7000;
            } else if (messageContent instanceof ImageContent) {
                return isMyMessage ? 2001 : 2000;
            } else if (messageContent instanceof LinkContent) {
                return isMyMessage ? 6001 : 6000;
            } else if (messageContent instanceof LocationContent) {
                return isMyMessage ? 8001 : 8000;
            } else if (messageContent instanceof LocationSharingContent) {
                return isMyMessage ? 11002 : 11003;
            } else if (messageContent instanceof NameCardContent) {
                return isMyMessage ? 9001 : 9000;
            } else if (messageContent instanceof QunliaoRecordContent) {
                return isMyMessage ? 11001 : 11000;
            } else if (messageContent instanceof RedEnvelopContent) {
                return isMyMessage ? 10001 : 10000;
            } else if (messageContent instanceof SystemMessageContent) {
                return 900000;
            } else if (messageContent instanceof VideoContent) {
                return isMyMessage ? 5001 : 5000;
            } else if (messageContent instanceof YuyinTipContent) {
                return 900001;
            } else if (messageContent instanceof SpeakContent) {
                return isMyMessage ? 3001 : 3000;
            } else if (messageContent instanceof CustomEmojiContent) {
                return isMyMessage ? 11004 : 11005;
            } else if (messageContent instanceof MiniProgramShareContent) {
                return isMyMessage ? 11006 : 11007;
            } else {
                // Unlisted content kinds are shown as text rows, which the text case fills from
                // the raw content string.
                return isMyMessage ? 1001 : 1000;
            }
        }
        return 0;
    }


    /**
     * Releasing the video player here frees it before the holder is rebound to another row. The
     * voice player stops only if this holder started the current playback, so recycling other
     * voice rows leaves it playing.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoMessageHolder) {
            ((VideoMessageHolder) holder).videoplayer.release();
        }
        if (holder instanceof SpeakMessageHolder) {
            if (holder == mp3Palyer.getCurrenViewHolder()) {
                mp3Palyer.stop();
            }
        }
    }

    /**
     * Same cleanup as on recycle, but it runs as soon as the row leaves the window, so audio and
     * video stop once their row is no longer attached.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VideoMessageHolder) {
            ((VideoMessageHolder) holder).videoplayer.release();
        }
        if (holder instanceof SpeakMessageHolder) {
            if (holder == mp3Palyer.getCurrenViewHolder()) {
                if (mp3Palyer != null) {
                    mp3Palyer.stop();
                }
            }
        }
    }

    /**
     * Separator rows are counted too, so three messages with two separators give 5.
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Appends rows for the given messages to datas. The first message always gets a separator;
     * each later one gets one only when its create time is more than 30 * 1000 after the previous
     * message's, which as Date milliseconds is 30 seconds. For times 0, 20000 and 61000 the rows
     * are separator, m1, m2, separator, m3. datas is not cleared and no notify call is made, so a
     * second call adds another copy after the existing rows.
     */
    public ChatMessageAdapter setMessages(List<RMessage> messages) {
        this.messages = messages;
        for (int i = 0; i < messages.size(); i++) {
            RMessage rMessage = messages.get(i);
            if (i > 0) {
                RMessage tmp = messages.get(i - 1);
                // Messages out of time order give negative intervals, which never produce a
                // separator.
                long intervalTime = rMessage.getCreateTime() - tmp.getCreateTime();
                if (intervalTime > 30 * 1000) {
                    // The separator shows the time of the message it comes before, the later one
                    // of the pair.
                    datas.add(new ChatTimeBean(simpleDateFormat.format(new Date(rMessage.getCreateTime()))));
                }
            } else {
                datas.add(new ChatTimeBean(simpleDateFormat.format(new Date(rMessage.getCreateTime()))));
            }
            datas.add(rMessage);
        }
        // Returns this so the call can be chained with setCanViewMessage.
        return this;
    }

    /**
     * Also forwards the flag to the text processor. Nothing is rebound here: voice and file taps
     * read the flag when tapped, but video overlays and text already set on screen keep their
     * bound state until they are rebound.
     */
    public ChatMessageAdapter setCanViewMessage(boolean canViewMessage) {
        this.canViewMessage = canViewMessage;
        textProcessor.setCanViewText(canViewMessage);
        return this;
    }
}
