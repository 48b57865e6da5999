/*
 * A SimpleBean that also exposes a map of target information.
 */
package org.privivex.spunk;

import java.util.Map;

import org.privivex.basework.SimpleBean;

public interface ApplicationTarget extends SimpleBean {

    Map getTargetInfo();
}
