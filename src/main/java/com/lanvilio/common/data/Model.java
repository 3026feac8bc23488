package com.lanvilio.common.data;

/**
 * Marker for the objects the logic layer hands to the UI (contacts, org nodes, data sources), so
 * they can be parked in TempValueManager and picked up by key.
 */
public interface Model {
}
