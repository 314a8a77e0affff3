/*
 * Contract mapping a text input and its GuideSource to a GuideReply.
 */
package app.guide;

import com.altatix.guide.GuideReply;

public interface GuideDispatcher {

    GuideReply dispatch(String input, GuideSource source);
}
