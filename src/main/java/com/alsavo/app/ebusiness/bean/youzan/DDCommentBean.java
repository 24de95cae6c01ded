package com.alsavo.app.ebusiness.bean.youzan;

import com.alsavo.commons.bean.DDImage;

import java.util.List;

/**
 * Youzan product comments. The reply is {"total": 12, "comments": [item]}, and each item is
 * {"comment": "..", "fansNickname": "..", "fansPicture": {image}, "properties_name": ".."}.
 */
public class DDCommentBean extends com.alsavo.commons.v2.bean.DDCommentBean {
    private static final long serialVersionUID = 1L;

    public int total;
    /**
     * One type serves both the reply and its items: total and comments are set only on the reply.
     */
    public List<DDCommentBean> comments;
    public DDImage fansPicture;
    public String fansNickname;
    public String properties_name;
}
