/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction together with its numeric id, an
 * optional AccessibilityViewCommand and the arguments class the action expects. The static block
 * builds one wrapper per standard action. Older actions are built from their single-bit ids. Newer
 * ones use the platform constants, with null where the running API level lacks that constant, so
 * the constructor makes a fresh action from the framework resource id instead. A few common
 * wrappers are kept in static fields. Equality and hashing follow only the wrapped platform
 * action.
 */
package support.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.accessibility.AccessibilityViewCommand.MoveWindowArguments;
import androidx.core.view.accessibility.AccessibilityViewCommand.ScrollToPositionArguments;
import androidx.core.view.accessibility.AccessibilityViewCommand.SetProgressArguments;
import androidx.core.view.accessibility.AccessibilityViewCommand.SetSelectionArguments;
import androidx.core.view.accessibility.AccessibilityViewCommand.SetTextArguments;

public final class AccessibilityActionWrapper {
    public static final AccessibilityActionWrapper ACTION_CLICK;
    public static final AccessibilityActionWrapper ACTION_COLLAPSE;
    public static final AccessibilityActionWrapper ACTION_DISMISS;
    public static final AccessibilityActionWrapper ACTION_EXPAND;
    public static final AccessibilityActionWrapper ACTION_SCROLL_UP;
    public static final AccessibilityActionWrapper ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionWrapper ACTION_SCROLL_DOWN;
    public static final AccessibilityActionWrapper ACTION_SCROLL_FORWARD;
    /**
     * The id given at construction. getActionId reads the wrapped action's id instead; the two
     * match whenever the constructor built the action from this id.
     */
    public final int actionId;
    /**
     * Optional command, stored as given; every wrapper built in this class passes null.
     */
    public final AccessibilityViewCommand resultFilter;
    /**
     * getActionId and toString cast this to AccessibilityNodeInfo.AccessibilityAction, so it must
     * hold one or be built from null.
     */
    public final Object actionObject;
    /**
     * Class naming the arguments the action takes, for example SetSelectionArguments for 131072,
     * or null when it takes none.
     */
    public final Class targetClass;

    static {
        // Each id in this run is a power of two matching a platform bit constant; 16 is click,
        // 4096 scroll forward and 8192 scroll backward.
        new AccessibilityActionWrapper(1);
        new AccessibilityActionWrapper(2);
        new AccessibilityActionWrapper(4);
        new AccessibilityActionWrapper(8);
        ACTION_CLICK = new AccessibilityActionWrapper(16);
        new AccessibilityActionWrapper(32);
        new AccessibilityActionWrapper(64);
        new AccessibilityActionWrapper(128);
        // The granularity and HTML movement actions carry the arguments class describing the
        // values they need.
        new AccessibilityActionWrapper(256, AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionWrapper(512, AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionWrapper(1024, AccessibilityViewCommand.MoveHtmlArguments.class);
        new AccessibilityActionWrapper(2048, AccessibilityViewCommand.MoveHtmlArguments.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionWrapper(4096);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionWrapper(8192);
        new AccessibilityActionWrapper(16384);
        new AccessibilityActionWrapper(32768);
        new AccessibilityActionWrapper(65536);
        new AccessibilityActionWrapper(131072, SetSelectionArguments.class);
        ACTION_EXPAND = new AccessibilityActionWrapper(262144);
        ACTION_COLLAPSE = new AccessibilityActionWrapper(524288);
        ACTION_DISMISS = new AccessibilityActionWrapper(1048576);
        new AccessibilityActionWrapper(2097152, SetTextArguments.class);
        // Read once, so every gated row below tests the same API level.
        int sdkInt = Build.VERSION.SDK_INT;
        // From here the platform's own action object is passed in, paired with the matching
        // android.R.id value as actionId.
        new AccessibilityActionWrapper(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN, android.R.id.accessibilityActionShowOnScreen, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION, android.R.id.accessibilityActionScrollToPosition, (String) null, (AccessibilityViewCommand) null, ScrollToPositionArguments.class);
        ACTION_SCROLL_UP = new AccessibilityActionWrapper(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP, android.R.id.accessibilityActionScrollUp, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT, android.R.id.accessibilityActionScrollLeft, (String) null, (AccessibilityViewCommand) null, (Class) null);
        ACTION_SCROLL_DOWN = new AccessibilityActionWrapper(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, android.R.id.accessibilityActionScrollDown, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT, android.R.id.accessibilityActionScrollRight, (String) null, (AccessibilityViewCommand) null, (Class) null);
        AccessibilityNodeInfo.AccessibilityAction action = null;
        // Below API 29 this passes null, so the constructor builds new
        // AccessibilityAction(android.R.id.accessibilityActionPageUp, null); from 29 on, the
        // platform object is kept as is.
        new AccessibilityActionWrapper(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, (String) null, (AccessibilityViewCommand) null, (Class) null);
        // The same gating pattern repeats with each action's own minimum level: 24, 26, 28, 30,
        // 32, 33 and 34.
        new AccessibilityActionWrapper(sdkInt >= 24 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS : null, android.R.id.accessibilityActionSetProgress, (String) null, (AccessibilityViewCommand) null, SetProgressArguments.class);
        new AccessibilityActionWrapper(sdkInt >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null, android.R.id.accessibilityActionMoveWindow, (String) null, (AccessibilityViewCommand) null, MoveWindowArguments.class);
        new AccessibilityActionWrapper(sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, (String) null, (AccessibilityViewCommand) null, (Class) null);
        new AccessibilityActionWrapper(sdkInt >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, (String) null, (AccessibilityViewCommand) null, (Class) null);
        // action is still null here, so below API 34 this falls back exactly like the other gated
        // rows.
        new AccessibilityActionWrapper(sdkInt >= 34 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION : action, android.R.id.accessibilityActionScrollInDirection, (String) null, (AccessibilityViewCommand) null, (Class) null);
    }

    public AccessibilityActionWrapper(int actionId) {
        // With a null action, the main constructor creates a label-less platform action from
        // actionId.
        this((Object) null, actionId, (String) null, (AccessibilityViewCommand) null, (Class) null);
    }

    public final int getActionId() {
        // For ACTION_CLICK, built from 16, the created action reports 16 here.
        return ((AccessibilityNodeInfo.AccessibilityAction) this.actionObject).getId();
    }

    @Override
    public final boolean equals(Object object) {
        // Null and non-wrapper objects are never equal to a wrapper.
        if (object == null) {
            return false;
        }
        if (!(object instanceof AccessibilityActionWrapper)) {
            return false;
        }
        Object otherAction = ((AccessibilityActionWrapper) object).actionObject;
        Object ownAction = this.actionObject;
        if (ownAction == null) {
            // Two wrappers whose actions are both null are equal.
            return otherAction == null;
        }
        // Only the wrapped actions are compared, so wrappers differing only in resultFilter or
        // targetClass are equal.
        return ownAction.equals(otherAction);
    }

    @Override
    public final int hashCode() {
        Object action = this.actionObject;
        // A null action hashes to 0, consistent with equals treating two null actions as equal.
        return action != null ? action.hashCode() : 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
        // The name comes from actionId, not from the wrapped action's id.
        String label = ActionNames.symbolicName(this.actionId);
        // Only an unknown id falls back to the label. An unknown id with label "Share" prints
        // "AccessibilityActionCompat: Share"; with no label it keeps "ACTION_UNKNOWN".
        if (label.equals("ACTION_UNKNOWN")) {
            Object action = this.actionObject;
            if (((AccessibilityNodeInfo.AccessibilityAction) action).getLabel() != null) {
                label = ((AccessibilityNodeInfo.AccessibilityAction) action).getLabel().toString();
            }
        }
        sb.append(label);
        return sb.toString();
    }

    public AccessibilityActionWrapper(int actionId, Class targetClass) {
        this((Object) null, actionId, (String) null, (AccessibilityViewCommand) null, targetClass);
    }

    public AccessibilityActionWrapper(Object action, int actionId, String label, AccessibilityViewCommand resultFilter, Class targetClass) {
        this.actionId = actionId;
        this.resultFilter = resultFilter;
        // Only a null action triggers creation, using actionId and label; a non-null action is
        // kept even if its id differs from actionId.
        if (action == null) {
            action = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        }
        this.actionObject = action;
        this.targetClass = targetClass;
    }
}
