/*
 * Carries a volume UUID, a recent task ID and a TaskInfo.TaskState as one serializable value,
 * filled once through the Builder and then only read through getters.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.io.Serializable;

public class AnalyzeVolumeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;
    
    private String recentTaskId;

    private TaskInfo.TaskState state;

    /**
     * Leaves all three fields null; the Builder constructor is the one that fills them.
     */
    @Deprecated
    public AnalyzeVolumeInfo() {
    }

    public AnalyzeVolumeInfo(Builder builder) {
        volumeUuid = builder.volumeUuid;
        recentTaskId = builder.recentTaskId;
        state = builder.state;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public String getRecentTaskId() {
        return recentTaskId;
    }

    public TaskInfo.TaskState getState() {
        return state;
    }

    /**
     * Any field left unset stays null in the built object; nothing is checked, so build() always
     * succeeds.
     */
    public static class Builder {

        private String volumeUuid;
        private String recentTaskId;
        private TaskInfo.TaskState state;

        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;

            return this;
        }

        public Builder recentTaskId(String recentTaskId) {
            this.recentTaskId = recentTaskId;

            return this;
        }

        public Builder state(TaskInfo.TaskState state) {
            this.state = state;

            return this;
        }

        public AnalyzeVolumeInfo build() {
            return new AnalyzeVolumeInfo(this);
        }
    }
}
