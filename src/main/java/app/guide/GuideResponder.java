package app.guide;

import com.altatix.guide.GuideReply;
import com.altatix.guide.GuideRequest;
import com.altatix.guide.knowledge.GuideFeature;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Produces a {@link GuideReply} for a {@link GuideRequest} and lists the features it supports.
 */
public interface GuideResponder {

    List<GuideFeature> getFeatures();

    /**
     * Suspending form: returns the reply, or a suspension marker and later resumes the
     * continuation.
     */
    Object respond(GuideRequest request, Continuation<? super GuideReply> continuation);
}
