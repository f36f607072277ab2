/*
 * On Spring bean initialisation, obtains each Hazelcast map named in the instance's map configs,
 * skipping names in the history list, and logs its size. It then logs the elapsed time and sets
 * the storage state to true through HazelcastHelper. Shutdown does nothing.
 */
package ru.tordenor.clearing.historyimdg.services;

import com.hazelcast.core.HazelcastInstance;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.tordenor.platform.imdg.iml.hazelcast.util.HazelcastHelper;

@Service
public class HazelcastLifecycleSupport implements InitializingBean, DisposableBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final HazelcastInstance hazelcastServerInstance;
    private final Collection<String> historyMapNames;

    @Autowired
    public HazelcastLifecycleSupport(@Qualifier("hazelcastInstanceImdg") final HazelcastInstance hazelcastServerInstance, Collection<String> historyMapNames) {
        this.hazelcastServerInstance = hazelcastServerInstance;
        this.historyMapNames = historyMapNames;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        long loadTime = System.currentTimeMillis();

        log.debug("init maps started");
        Set<String> mapNames = hazelcastServerInstance.getConfig().getMapConfigs().keySet();
        for (String mapname : mapNames) {
            if (!historyMapNames.contains(mapname)) {
                // The getMap and size calls are evaluated as log arguments even when debug is off,
                // so each non-history map is obtained and sized regardless of log level.
                log.debug("configured '{}' map for hazelcast search server. size: {}", mapname, hazelcastServerInstance.getMap(mapname).size());
            }
        }
        loadTime = System.currentTimeMillis() - loadTime;
        log.info("All map load time {} ms", loadTime);
        // Reached only after the loop completes; any exception from getMap or size propagates out
        // of afterPropertiesSet first.
        HazelcastHelper.imdgSystem_setStorageState(true, hazelcastServerInstance);
    }

    /**
     * Nothing is released here; the instance is left as it is.
     */
    @Override
    public void destroy() throws Exception {

    }
}
