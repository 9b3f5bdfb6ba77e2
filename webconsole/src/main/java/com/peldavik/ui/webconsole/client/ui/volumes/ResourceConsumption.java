/*
 * Collapses a flat list of accounting resources into disk-space totals, per-media breakdowns, and
 * file, directory and error counts. convertToResourceConsumption is the only way to build an
 * instance because the constructor is private. It walks the list once, sending allocated and
 * physical disk space of each media kind to separate TopConsumer builders with consumers labelled
 * HDD, SSD or NVMe. In the same pass it sums the three counters. The resulting object is read
 * through its getters and has no setters.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Consumer;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;

import java.util.List;

public class ResourceConsumption {

  /**
   * Identifiers for the synthetic per-media entities, so that each media kind appears as its own
   * consumer in a breakdown.
   */
  private static final String HDD_HUMAN_READABLE = "HDD";
  private static final String SSD_HUMAN_READABLE = "SSD";
  private static final String NVME_HUMAN_READABLE = "NVMe";

  private long totalAllocated;
  private long totalPhysical;
  /**
   * Null when the source list held no disk-space resource of either kind.
   */
  private TopConsumer allocated;
  private TopConsumer physical;
  private long fileCount;
  private long directoryCount;
  private long fileWithErrorCount;

  /**
   * Private, so instances come only from convertToResourceConsumption.
   */
  private ResourceConsumption(long totalAllocated, TopConsumer allocated,
                              long totalPhysical, TopConsumer physical,
                              long fileCount, long directoryCount, long fileWithErrorCount) {
    this.totalAllocated = totalAllocated;
    this.allocated = allocated;
    this.totalPhysical = totalPhysical;
    this.physical = physical;
    this.fileCount = fileCount;
    this.directoryCount = directoryCount;
    this.fileWithErrorCount = fileWithErrorCount;
  }

  public long getTotalAllocated() {
    return totalAllocated;
  }

  public long getTotalPhysical() {
    return totalPhysical;
  }

  public TopConsumer getAllocated() {
    return allocated;
  }

  public TopConsumer getPhysical() {
    return physical;
  }

  public long getFileCount() {
    return fileCount;
  }

  public long getDirectoryCount() {
    return directoryCount;
  }

  public long getFileWithErrorCount() {
    return fileWithErrorCount;
  }

  /**
   * The given type is set on every synthetic entity. An empty list yields zero totals and counts
   * with null breakdowns. Resource types other than the nine checked below are ignored, and a null
   * list throws NullPointerException at the loop.
   */
  public static ResourceConsumption convertToResourceConsumption(
      Entity.Type type, List<AccountingResource> resources) {
    long totalAllocated = 0;
    long totalPhysical = 0;
    long fileCount = 0;
    long directoryCount = 0;
    long fileWithErrorCount = 0;
    // Shared by allocated and physical space: a single disk-space resource of either kind makes
    // both breakdowns non-null, even if the other builder received no consumers.
    boolean hasDiskspace = false;
    TopConsumer.Builder allocatedBuilder = new TopConsumer.Builder();
    TopConsumer.Builder physicalBuilder = new TopConsumer.Builder();
    for (AccountingResource resource : resources) {
      // Repeated entries of the same type each add a separate consumer and each add to the total.
      // For example, HDD allocated 500 and SSD allocated 200 give totalAllocated 700 and two
      // allocated consumers.
      if (resource.getType() == AccountingResource.Type.HDD_ALLOCATED_DISK_SPACE) {
        allocatedBuilder.addConsumer(new Consumer.Builder()
                .entity(new Entity.Builder().type(type)
                        .identifier(HDD_HUMAN_READABLE).build())
                .usage(resource.getValue()).build());
        totalAllocated += resource.getValue();
        hasDiskspace = true;
      }
      if (resource.getType() == AccountingResource.Type.SSD_ALLOCATED_DISK_SPACE) {
        allocatedBuilder.addConsumer(new Consumer.Builder()
                .entity(new Entity.Builder().type(type)
                        .identifier(SSD_HUMAN_READABLE).build())
                .usage(resource.getValue()).build());
        totalAllocated += resource.getValue();
        hasDiskspace = true;
      }
      if (resource.getType() == AccountingResource.Type.NVME_ALLOCATED_DISK_SPACE) {
        allocatedBuilder.addConsumer(new Consumer.Builder()
                .entity(new Entity.Builder().type(type)
                        .identifier(NVME_HUMAN_READABLE).build())
                .usage(resource.getValue()).build());
        totalAllocated += resource.getValue();
        hasDiskspace = true;
      }
      // The physical branches follow the allocated ones above, but they feed physicalBuilder and
      // totalPhysical.
      if (resource.getType() == AccountingResource.Type.HDD_PHYSICAL_DISK_SPACE) {
        physicalBuilder.addConsumer(new Consumer.Builder()
                .entity(new Entity.Builder().type(type)
                        .identifier(HDD_HUMAN_READABLE).build())
                .usage(resource.getValue()).build());
        totalPhysical += resource.getValue();
        hasDiskspace = true;
      }
      if (resource.getType() == AccountingResource.Type.SSD_PHYSICAL_DISK_SPACE) {
        physicalBuilder.addConsumer(new Consumer.Builder()
                .entity(new Entity.Builder().type(type)
                        .identifier(SSD_HUMAN_READABLE).build())
                .usage(resource.getValue()).build());
        totalPhysical += resource.getValue();
        hasDiskspace = true;
      }
      if (resource.getType() == AccountingResource.Type.NVME_PHYSICAL_DISK_SPACE) {
        physicalBuilder.addConsumer(new Consumer.Builder()
                .entity(new Entity.Builder().type(type)
                        .identifier(NVME_HUMAN_READABLE).build())
                .usage(resource.getValue()).build());
        totalPhysical += resource.getValue();
        hasDiskspace = true;
      }
      // The counters are only summed and do not set hasDiskspace.
      if (resource.getType() == AccountingResource.Type.FILE_COUNT) {
        fileCount += resource.getValue();
      }
      if (resource.getType() == AccountingResource.Type.DIRECTORY_COUNT) {
        directoryCount += resource.getValue();
      }
      if (resource.getType() == AccountingResource.Type.FILE_WITH_ERROR_COUNT) {
        fileWithErrorCount += resource.getValue();
      }
    }
    // Example: a list holding only FILE_COUNT 10 returns fileCount 10, both totals 0, and null
    // allocated and physical breakdowns.
    return new ResourceConsumption(totalAllocated, hasDiskspace ? allocatedBuilder.build() : null,
                                   totalPhysical, hasDiskspace ? physicalBuilder.build() : null,
                                   fileCount, directoryCount, fileWithErrorCount);
  }
}
