package com.pribevel.wechatrestore.core.services.messages;

import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.content.YuyinTipContent;
import com.pribevel.wechatrestore.core.services.messages.parser.CustomEmojiContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.EmojiContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.ImageContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.LocationContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.LocationSharingContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.NameCardContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.RedEnvelopContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.SpeakContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.SystemMessageContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.TextContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.Type49ContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.VideoContentParser;

/**
 * Picks the parser for a message by its type column. A parser that throws or returns nothing
 * leaves the message to the text parser, and a missing sender is filled in, so every message gets
 * a content with a non-null realUsername.
 */
public class MessageContentParser extends BaseContentParser<MessageContent> {

    public MessageContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        MessageContent content = null;
        // Any exception from a type parser is only logged, so a bad row falls back instead of
        // stopping the list.
        try {
            content = parseByType(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content == null) {
            // Handles both a throwing parser and one that returned null.
            content = new TextContentParser(getUserData()).parseContent(message);
        }
        // Only fills in a sender the type parser left unset. A null result becomes "", which keeps
        // the side check free of nulls.
        if (content.getRealUsername() == null) {
            String username = parseRealUsername(message, getUserData().getUsername());
            content.setRealUsername(username == null ? "" : username);
        }
        return content;
    }

    /**
     * Builds a new parser for each message; types that share a case share one parser.
     */
    private MessageContent parseByType(RMessage message) {
        switch (message.getType()) {
            case 3:
                return new ImageContentParser(getUserData()).parseContent(message);
            case 34:
                return new SpeakContentParser(getUserData()).parseContent(message);
            case 42:
                return new NameCardContentParser(getUserData()).parseContent(message);
            case 43:
            case 62:
                return new VideoContentParser(getUserData()).parseContent(message);
            case 47:
                return new EmojiContentParser(getUserData()).parseContent(message);
            case 48:
                return new LocationContentParser(getUserData()).parseContent(message);
            case 49:
            case 1090519089:
                return new Type49ContentParser(getUserData()).parseContent(message);
            case 50:
                return parseYuyinTip(message);
            case 1048625:
                return new CustomEmojiContentParser(getUserData()).parseContent(message);
            case 436207665:
            case 469762097:
                return new RedEnvelopContentParser(getUserData()).parseContent(message);
            case -1879048186:
                return new LocationSharingContentParser(getUserData()).parseContent(message);
            case 10000:
            case 570425393:
                return new SystemMessageContentParser(getUserData()).parseContent(message);
            default:
                // Same parser as the fallback, so an unknown type and a failed parse show alike.
                return new TextContentParser(getUserData()).parseContent(message);
        }
    }

    /**
     * Call notices carry the text shown in //voipmsg/VoIPBubbleMsg/msg; other forms are shown as
     * they are stored.
     */
    private MessageContent parseYuyinTip(RMessage message) {
        YuyinTipContent content = new YuyinTipContent();
        // May be null; parseContent fills it in afterwards.
        content.setRealUsername(parseRealUsername(message, getUserData().getUsername()));
        // Set first so that a failed parse or empty text leaves the stored text.
        content.setMessage(message.getContent());
        try {
            // For <voipmsg><VoIPBubbleMsg><msg>Call ended</msg>…, this key gives "Call ended". A
            // null content throws inside readXml2Map and is caught.
            String text = XmlUtil.readXml2Map(message.getContent()).get("//voipmsg/VoIPBubbleMsg/msg");
            // Also covers a missing key, where get() returns null.
            if (!TextUtils.isEmpty(text)) {
                content.setMessage(text);
            }
        } catch (Exception e) {
            // not xml: keep the stored text
        }
        return content;
    }
}
