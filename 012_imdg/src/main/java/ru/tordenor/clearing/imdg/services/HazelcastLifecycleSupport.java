/*
 * Concrete Spring bean that runs the inherited map loading on startup and supplies the subclass
 * values: a fixed database version string and the two serialisation constant classes.
 */
package ru.tordenor.clearing.imdg.services;

import com.hazelcast.core.HazelcastInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.platform.dictionary.ConstDictionarySerializable;

@Service
public class HazelcastLifecycleSupport extends AbstractHazelcastLifecycleSupport {

    /**
     * Returned by getCheckDbVersion; nothing in the lifecycle support reads it.
     */
    public static final String CHECK_DB_VERSION = "3.11";
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    public HazelcastLifecycleSupport(HazelcastInstance hazelcastServerInstance, JdbcTemplate jdbcTemplate, PlannerAllTodayMaker plannerAllTodayMaker) {
        super(hazelcastServerInstance, jdbcTemplate, plannerAllTodayMaker);
    }

    @Override
    public String getCheckDbVersion() {
        return CHECK_DB_VERSION;
    }

    @Override
    public Class[] getSerialVersionUIDClasses() {
        // A new array is built on every call, so callers may modify it freely.
        return new Class[]{
                ConstSerializable.class,
                ConstDictionarySerializable.class
        };
    }
}
