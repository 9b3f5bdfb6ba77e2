/*
 * Read-only queries over the cached volumes: their uuids, volume names and bucket names.
 */
package com.peldavik.ui.webconsole.client.data;

import java.util.Collection;

/**
 * The volumes last loaded.
 */
public interface VolumeRepository {

    Collection<String> getVolumeUuids();

    Collection<String> getVolumeNames();

    Collection<String> getBucketNames();
}
