package ru.tordenor.clearing.platform.messaging.service;

import java.lang.reflect.Field;
import java.util.function.Consumer;
import java.util.function.Function;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;

/**
 * Test helper: hands a request to the callback that a QueueConsumer registered for a topic, as its poll loop does,
 * and gives back the handler's answer (null for a handler that answers nothing or succeeds).
 */
public final class Topics {

    private Topics() {
    }

    public static RequestInfoUpdate send(QueueConsumer service, String topic, Object payload) {
        return send(service, topic, payload, null);
    }

    /** As {@link #send(QueueConsumer, String, Object)}, the request coming from the user {@code userId}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RequestInfoUpdate send(QueueConsumer service, String topic, Object payload, Long userId) {
        QueueConsumer.Callback<?> callback = service.callbacks.get(topic);
        if (callback == null) {
            throw new IllegalArgumentException(service.getClass().getSimpleName() + " does not listen to " + topic);
        }
        BaseRequest request = new BaseRequest<>();
        request.setId(System.nanoTime());
        request.setRequestPayload(payload);
        request.setUserId(userId);
        try {
            Field function = QueueConsumer.Callback.class.getDeclaredField("function");
            function.setAccessible(true);
            if (function.get(callback) != null) {
                return ((Function<BaseRequest, RequestInfoUpdate>) function.get(callback)).apply(request);
            }
            Field consumer = QueueConsumer.Callback.class.getDeclaredField("consumer");
            consumer.setAccessible(true);
            ((Consumer<BaseRequest>) consumer.get(callback)).accept(request);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
