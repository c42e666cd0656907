/*
 * Builds a SystemMessageContent for a system message, crediting it through parseRealUsername with
 * the user's own username. Type 10000 text has its custom link tags reduced to their inner text.
 * Type 570425393 text is read as XML and its template filled with member nicknames. Any other type
 * keeps the raw content.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.SystemMessageContent;
import com.pribevel.wechatrestore.core.xml.XElement;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.util.List;

public class SystemMessageContentParser extends BaseContentParser<SystemMessageContent> {
    /**
     * Group 1 captures the link text, which cannot contain '<'. The opening tag needs at least one
     * character after the tag name.
     */
    private static final String regex = "<_wc_custom_link_[^>]+>([^<]+)</_wc_custom_link_>";

    public SystemMessageContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public SystemMessageContent parseContent(RMessage message) {
        SystemMessageContent content = new SystemMessageContent();
        content.setRealUsername(parseRealUsername(message, getUserData().getUsername()));

        //将内容中的 <_wc_custom_link_ ...>文字</_wc_custom_link_> 替换成其中的文字
        content.setMessage(message.getContent());
        if (message.getType() == 10000) {
            String text = message.getContent().replaceAll(regex, "$1");
            content.setMessage(text);
        } else if (message.getType() == 570425393) {
            String xmlStr = message.getContent();
            // This drops a leading "sender:\n" prefix. For "abc:\n<sysmsg>" the index is 3, so the
            // substring starts at 5, the '<'. A match at position 0 is left in place.
            int existEnter = xmlStr.indexOf(":\n");
            if (existEnter > 0) {
                existEnter += 2;
                xmlStr = xmlStr.substring(existEnter);
            }
            try {
                XElement element = XmlUtil.readXml2XElement(xmlStr);
                XElement template = element.findChildByPath("sysmsgtemplate/content_template/template");
                String templateStr = template.getText();
                List<XElement> links = element.findChildrenByPath("sysmsgtemplate/content_template/link_list/link");
                for (XElement ele : links) {
                    String name = ele.getOrDefaultAttribute("name", "");
                    List<XElement> members = ele.findChildrenByPath("memberlist/member/nickname");
                    String separator = "";
                    XElement separatorEle = ele.findChildByPath("separator");
                    if (separatorEle != null) separator = separatorEle.getText();
                    String memberList = TextUtil.join(members, separator, XElement::getText);
                    // Each "$name$" placeholder is replaced by the joined nicknames. With name
                    // "names", nicknames A and B and separator ", ", the template "$names$ joined"
                    // becomes "A, B joined". Without a separator element, the nicknames are joined
                    // with nothing between them.
                    templateStr = templateStr.replace("$" + name + "$", memberList);
                }
                content.setMessage(templateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}
