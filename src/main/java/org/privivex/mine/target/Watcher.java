/*
 * Contract for recording an ApplicationTarget with watch and undoing that record with clean.
 */
package org.privivex.mine.target;

import org.privivex.spunk.ApplicationTarget;

public interface Watcher {

    public void watch(ApplicationTarget target) throws WatchTargetException;

    public void clean(ApplicationTarget target) throws WatchTargetException;
}
