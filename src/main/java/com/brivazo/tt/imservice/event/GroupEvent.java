/*
 * Wraps a group-list change for EventBus subscribers, with the changed group when one applies.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.GroupEntity;

/** Group-list changes, posted on EventBus. */
public class GroupEvent {
    public enum Event {
        GROUP_INFO_OK,
        GROUP_INFO_UPDATED
    }

    private final Event event;
    private GroupEntity groupEntity;

    /**
     * Leaves the group null, as IMGroupManager does for GROUP_INFO_OK after a full reload.
     */
    public GroupEvent(Event event) {
        this.event = event;
    }

    public GroupEvent(Event event, GroupEntity groupEntity) {
        this.event = event;
        this.groupEntity = groupEntity;
    }

    public Event getEvent() {
        return event;
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }
}
