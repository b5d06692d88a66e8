/*
 * Pairs a commit system change number with a log position to mark a point in the change stream,
 * and orders such points by SCN first. The setters make instances mutable, and equals and hashCode
 * read both fields, so a Position kept in a hashed collection must not be changed while it is
 * there.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.Objects;

@Public
public final class Position implements Comparable<Position> {
    /**
     * Shared sentinel built from the unset SCN and the unset log position; calling a setter on it
     * would change the value every user of the constant sees.
     */
    public static final Position POSITION_UNSET = new Position(SystemChangeNumber.SYSTEM_CHANGE_NUMBER_UNSET, LogPosition.LOG_POSITION_UNSET);
    private SystemChangeNumber commitScn;
    private LogPosition logPosition;

    /**
     * Leaves both fields null, so set both before calling compareTo, which dereferences commitScn
     * and logPosition.
     */
    public Position() {

    }

    public Position(SystemChangeNumber commitScn, LogPosition logPosition) {
        this.commitScn = commitScn;
        this.logPosition = logPosition;
    }

    public SystemChangeNumber getCommitScn() {
        return commitScn;
    }

    public LogPosition getLogPosition() {
        return logPosition;
    }

    /**
     * Log position is reached only when the SCNs are equal, so a position with SCN 5 sorts before
     * one with SCN 7 whatever their log positions are.
     */
    @Override
    public int compareTo(Position o) {
        if (!this.commitScn.equals(o.commitScn)) {
            return this.commitScn.compareTo(o.commitScn);
        }
        return this.logPosition.compareTo(o.logPosition);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Position)) return false;
        Position position = (Position) object;
        return Objects.equals(commitScn, position.commitScn) &&
                Objects.equals(logPosition, position.logPosition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commitScn, logPosition);
    }

    @Override
    public String toString() {
        return "Position{" +
                "commitScn=" + commitScn +
                ", logPosition=" + logPosition +
                '}';
    }

    public void setCommitScn(SystemChangeNumber commitScn) {
        this.commitScn = commitScn;
    }

    public void setLogPosition(LogPosition logPosition) {
        this.logPosition = logPosition;
    }
}
