package com.brivazo.tt.ui.widget.message;

/** Row kinds of a message list; the ordinal is the adapter's view type. */
public enum RenderType {
    MESSAGE_TYPE_INVALID,
    MESSAGE_TYPE_MINE_TETX,
    MESSAGE_TYPE_OTHER_TEXT,
    MESSAGE_TYPE_MINE_IMAGE,
    MESSAGE_TYPE_OTHER_IMAGE
}
