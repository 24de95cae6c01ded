package com.alsavo.commons.v2.bean;

/**
 * A comment on a content item: {"id": "..", "comment": "..", "replyer": {<member>}}.
 */
public class DDCommentBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String comment;
    /**
     * The member object under "replyer"; may be null.
     */
    public DDMemberBean replyer;
}
