/*
 * Keeps one settings record per user from user-settings-update messages. updateUserSettings finds
 * the first UserSettings with the request's userId and overwrites its version and json. When none
 * exists, it inserts a new record carrying the userId, version and json. The incoming version is
 * copied as given and never compared with the stored one, so whichever message is processed last
 * determines the stored settings.
 */
package ru.tordenor.clearing.utility.service;

import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.user.UserSettings;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserSettingsUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class UserSettingService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Handle to Map_UserSettings, opened once in the constructor and used for every lookup, insert
     * and update.
     */
    private final Imdg<UserSettings> userSettingsMap;

    @Autowired
    public UserSettingService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
                              ImdgProvider imdgProvider) {
        super(kafkaQueue, kafkaProducer);
        this.userSettingsMap = imdgProvider.getImdg("Map_UserSettings", UserSettings.class);
    }

    @Override
    public void afterPropertiesSet() {
        // Binds updateUserSettings to UserSettingsUpdateRequest messages on user-settings-update;
        // init() is called after the callback is registered.
        callback(UserSettingsUpdateRequest.class).setConsumer(this::updateUserSettings)
                .forDestination("user-settings-update", callbacks::put);
        init();
    }

    private void updateUserSettings(BaseRequest<UserSettingsUpdateRequest> userRequest) {
        UserSettingsUpdateRequest req = userRequest.getRequestPayload();
        log.debug("UserSettingsUpdateRequest received userId = {}", req.getUserId());
        // If several records share a userId, only the first one found is updated; the others stay
        // unchanged.
        UserSettings settings = userSettingsMap.getFirstObjectByFieldValues(Map.of("userId", req.getUserId()));
        if(settings != null) { //update
            log.debug("found user settings for userId={}, id={}...", req.getUserId(), settings.getId());
            // userId is left as it was on the found record, since the lookup already matched it.
            settings.setVersion(req.getVersion());
            settings.setJson(req.getJson());
            userSettingsMap.update(settings);
            log.debug("updated user settings for userId={}, id={}", req.getUserId(), settings.getId());
        } else { //insert
            log.debug("creating user settings for userId={}...", req.getUserId());
            settings = new UserSettings();
            settings.setUserId(req.getUserId());
            settings.setVersion(req.getVersion());
            settings.setJson(req.getJson());
            userSettingsMap.insert(settings);
            // The id is read after insert, so the log shows whatever id the insert assigned.
            log.debug("created user settings for userId={}, id={}", req.getUserId(), settings.getId());
        }
    }
}
