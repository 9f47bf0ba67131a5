/*
 * Process-wide registry that maps each handle to its Connection. getInstance creates the single
 * instance lazily under a lock, and the ConcurrentHashMap lets callbacks on other threads read and
 * write without extra locking.
 */
package com.norveto.pengyun_domybox.mqtt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 以连接名保存全部mqtt连接
 */
public class Connections {
    private static Connections instance = null;
    private Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static synchronized Connections getInstance() {
        if (instance == null) {
            instance = new Connections();
        }
        return instance;
    }

    public Connection getConnection(String handle) {
        return connections.get(handle);
    }

    public void addConnection(Connection connection) {
        // A second connection with the same handle replaces the first.
        connections.put(connection.handle(), connection);
    }

    public Map<String, Connection> getConnections() {
        // Returns the live map itself, so changes made by callers affect the registry.
        return connections;
    }
}
