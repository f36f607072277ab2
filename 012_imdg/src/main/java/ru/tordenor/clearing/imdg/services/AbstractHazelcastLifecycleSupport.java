/*
 * Loads all Hazelcast maps whose map store is enabled when the Spring context starts, and seeds
 * the shared id generator from the database. afterPropertiesSet builds one task per configured map
 * and runs the tasks in parallel. Each task loads its map and, for SimpleObjectMapStore maps,
 * returns the highest id in the backing table. The largest of these ids initialises the
 * "MAP_SEQUENCE_NAME" generator, and only the node whose init succeeds builds today's planner map.
 * destroy shuts the instance down, and subclasses supply the version string and class list.
 */
package ru.tordenor.clearing.imdg.services;

import com.hazelcast.config.MapStoreConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.core.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.classes.objects.BusinessObject;
import ru.tordenor.clearing.imdg.base.DictionaryMapStore;
import ru.tordenor.clearing.imdg.base.SimpleObjectMapStore;
import ru.tordenor.platform.imdg.iml.hazelcast.util.HazelcastHelper;

/**
 * Subclasses pass the instance, JdbcTemplate and planner maker through the constructor and
 * implement only the two abstract getters.
 */
public abstract class AbstractHazelcastLifecycleSupport implements InitializingBean, DisposableBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final HazelcastInstance hazelcastServerInstance;
    private final JdbcTemplate jdbcTemplate;
    private final PlannerAllTodayMaker plannerAllTodayMaker;

    public AbstractHazelcastLifecycleSupport(HazelcastInstance hazelcastServerInstance, JdbcTemplate jdbcTemplate, PlannerAllTodayMaker plannerAllTodayMaker) {
        this.hazelcastServerInstance = hazelcastServerInstance;
        this.jdbcTemplate = jdbcTemplate;
        this.plannerAllTodayMaker = plannerAllTodayMaker;
    }

    @Override
    public void afterPropertiesSet() {
        // loadTime holds the start timestamp here and is overwritten with the elapsed time at the
        // end.
        long loadTime = System.currentTimeMillis();
        try {

            var tasks = new ArrayList<Callable<Long>>();
            // A task is created for every configured map name, but maps without an enabled store
            // return null and are ignored when the maximum is taken.
            for (var mapName : hazelcastServerInstance.getConfig().getMapConfigs().keySet()) {
                Callable<Long> c;
                c = () -> {
                    Long maxKey = null;
                    MapStoreConfig mapStoreConfig = hazelcastServerInstance.getConfig().getMapConfig(mapName).getMapStoreConfig();
                    if (mapStoreConfig != null && mapStoreConfig.isEnabled()) {
                        long start = System.currentTimeMillis();
                        log.info("loading map {}", mapName);
                        IMap<Long, BusinessObject> map = hazelcastServerInstance.getMap(mapName);
                        // With false, keys already in memory keep their values, and size is read
                        // only after loading finishes.
                        map.loadAll(false);
                        int size = map.size();
                        long time = System.currentTimeMillis() - start;
                        log.info("{} {} rows loaded in {}ms", mapName, size, time);
                        Object mapStore = mapStoreConfig.getImplementation();
                        if (mapStore instanceof SimpleObjectMapStore) {

                            String tableName = ((SimpleObjectMapStore) mapStore).getTableName();
                            // An empty table gives SQL NULL for max(id), so maxKey stays null and
                            // that map adds nothing to the maximum.
                            maxKey = jdbcTemplate.queryForObject("select max(id) from " + tableName, Long.class);
                        } else if (mapStore instanceof DictionaryMapStore) {
                            //Пока оставим без внимания словари
                        } else {
                            // Any other store type fails the task after its map has already
                            // loaded, and the failure aborts startup through the
                            // ExecutionException handler below.
                            throw new RuntimeException("unknown map store implementation " + mapStore);
                        }

                        log.debug("{} max(id)={}", mapName, maxKey);

                    }
                    return maxKey;
                };
                tasks.add(c);
            }

            // Starting at 0 means the generator is initialised with 0 when no table has rows; for
            // table maxima 17, 42 and null the result is 42.
            var maxKey = 0L;
            var threadCount = Runtime.getRuntime().availableProcessors();
            log.info("Initializing threads count = {}", threadCount);
            // invokeAll blocks until every task has finished or failed, so all maps are loaded
            // before the generator is touched.
            var executor = Executors.newWorkStealingPool(threadCount);
            try {
                var results = executor.invokeAll(tasks);
                for (var result : results) {
                    // get rethrows a task's exception as ExecutionException, which stops the loop
                    // at the first failed map.
                    Long maxKeyResult = result.get();
                    if (maxKeyResult != null) {
                        maxKey = Math.max(maxKey, maxKeyResult);
                    }
                }
            } finally {
                // Shutting down in finally releases the pool threads even when a task failed.
                executor.shutdown();
            }

            IdGenerator generator = hazelcastServerInstance.getIdGenerator("MAP_SEQUENCE_NAME");
            // init returns false when the generator already holds a value, and in that case
            // today's planner map is not built on this node.
            boolean generatorResult =  generator.init(maxKey);
            if (generatorResult) {
                log.info("IDGenerator {} success init by {}", "MAP_SEQUENCE_NAME", maxKey);
                plannerAllTodayMaker.makeSchedulerAllTodayMap();
            } else {
                log.info("IDGenerator {} already initialized in other node", "MAP_SEQUENCE_NAME");
            }

        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                // The interrupt flag is restored before wrapping, so callers can still see that
                // the thread was interrupted.
                Thread.currentThread().interrupt();
            }
            throw new RuntimeException("MapStore multithreaded not complete.", e);
        }

        // This is reached only when every load task succeeded.
        HazelcastHelper.imdgSystem_setStorageState(true, hazelcastServerInstance);

        loadTime = System.currentTimeMillis() - loadTime;
        log.info("All map load time {} ms", loadTime);
    }

    @Override
    public void destroy() {
        // Closing the Spring context shuts down the whole Hazelcast instance held by this bean.
        hazelcastServerInstance.shutdown();
    }

    public abstract String getCheckDbVersion();

    public abstract Class[] getSerialVersionUIDClasses();
}
