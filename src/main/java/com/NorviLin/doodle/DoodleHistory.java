/*
 * Keeps undo entries as commands, each holding what it needs to reverse one edit to a DoodleView's
 * shape list or to a shape. undo pops and runs the newest entry. There is no redo: an undone
 * command is dropped.
 */
package com.NorviLin.doodle;

import com.NorviLin.doodle.shape.DoodleShape;

import java.util.ArrayList;
import java.util.List;

/** Undo stack of a DoodleView's edits. */
public final class DoodleHistory {
    /**
     * Oldest first; public so the view can test it for emptiness and clear it when a new doodle is
     * loaded.
     */
    public final List<Command> commands = new ArrayList<>();

    public interface Command {
        void undo(DoodleView view);
    }

    public void push(Command command) {
        commands.add(command);
    }

    /** Reverts the latest edit; false when there is none. */
    boolean undo(DoodleView view) {
        if (commands.isEmpty()) {
            return false;
        }
        commands.remove(commands.size() - 1).undo(view);
        return true;
    }

    public static final class AddCommand implements Command {
        private final DoodleShape shape;

        public AddCommand(DoodleShape shape) {
            this.shape = shape;
        }

        @Override
        public void undo(DoodleView view) {
            // Undoing an add takes the shape out of the view's list.
            view.shapes.remove(shape);
        }
    }

    public static final class ChangeCommand implements Command {
        private final DoodleShape shape;
        private final DoodleShape.ShapeState state;

        public ChangeCommand(DoodleShape shape, DoodleShape.ShapeState state) {
            this.shape = shape;
            this.state = state;
        }

        @Override
        public void undo(DoodleView view) {
            // Puts back the state saved before the change.
            shape.restoreState(state);
        }
    }

    static final class RemoveCommand implements Command {
        private final DoodleShape shape;
        private final int index;

        RemoveCommand(DoodleShape shape, int index) {
            this.shape = shape;
            this.index = index;
        }

        @Override
        public void undo(DoodleView view) {
            // Clamped so the index stays valid when the list is shorter than it was when the shape
            // was removed.
            view.shapes.add(Math.min(index, view.shapes.size()), shape);
        }
    }
}
