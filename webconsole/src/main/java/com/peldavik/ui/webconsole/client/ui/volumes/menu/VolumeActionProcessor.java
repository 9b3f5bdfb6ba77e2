/*
 * Turns volume context-menu actions into dialogs and passes what those dialogs produce on to
 * outside listeners. processAction maps a MenuKey to one of five enum families and narrows the
 * selected ids with a filterSelection overload that reads volumeMap. It then opens the matching
 * dialog and wires that dialog's observers to the processor's own Observable fields. Outside code
 * subscribes through the add...Observer methods, answers data requests such as labels, tenant
 * config or remote volumes, and pushes the answers back through the set... methods, which reach
 * only the dialogs kept in fields. setProcessor must supply volumeMap before any action other than
 * the create ones, because the filters read it.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.menu;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.config.tenantdomain.EditVolumeLevelRestrictionsDialogBox;
import com.peldavik.ui.webconsole.client.ui.quotas.EditQuotaDialog;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaDialogRequest;
import com.peldavik.ui.webconsole.client.ui.tasks.CreateTaskDialogBox;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionKeys;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.BucketManagementDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.CancelEraseDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.CreateSnapshotDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.DisconnectMirroredVolumeDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.EditLabelsDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.EraseVolumeDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.ManageVolumeDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.copy.CopyFileDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeBucket;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeCopyJob;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeSnapshot;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeVolume;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.ActionProcessable;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.client.utils.Pair;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.tasks.CreateTaskRequest;
import com.peldavik.ui.webconsole.shared.volumes.BucketRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateMirroredVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Processor for all actions related to volume, snapshots etc
 */
public class VolumeActionProcessor implements ActionProcessable {

  /**
   * Shared GWT message bundle: GWT.create builds the implementation of WidgetMessages, and each
   * DefaultMessage is the text used when no translation supplies one.
   */
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * Each Observable below is an outbound channel. Dialog events and the processor's own data
   * requests are forwarded to whatever observers the matching add method registered.
   */
  private final Observable<UpdateVolumeRequest> updateVolumeRequestObservable = Observable.createObservable();
  private final Observable<CreateVolumeRequest> createVolumeObservable = Observable.createObservable();
  private final Observable<EraseVolumeRequest> eraseVolumeObservable = Observable.createObservable();
  private final Observable<List<String>> cancelErasureObservable = Observable.createObservable();
  private final Observable<Pair<String, Boolean>> refreshVolumeDetailsObserver = Observable.createObservable();
  private final Observable<TenantConfig> updateTenantObservable = Observable.createObservable();
  private final Observable<BucketRequest> unpublishVolumeObservable = Observable.createObservable();
  private final Observable<CreateTaskRequest> createTaskObservable = Observable.createObservable();
  private final Observable<CreateSnapshotRequest> createSnapshotRequestObservable = Observable.createObservable();
  /**
   * Receives only the id of the first selected volume, because the delete-snapshot workflow builds
   * no dialog in this class.
   */
  private final Observable<String> requestDeleteSnapshotDialogObservable = Observable.createObservable();
  private final Observable<CreateMirroredVolumeRequest> createMirroredVolumeObservable = Observable.createObservable();
  private final Observable<List<String>> disconnectObservable = Observable.createObservable();
  /**
   * Carries a tenant id so observers can fetch the TenantConfig that setTenant then hands to
   * editVolumeAccess.
   */
  private final Observable<String> requestTenantObservable = Observable.createObservable();
  /**
   * Fed by both the mirrored-volume dialog and the copy dialog; the answer comes back through
   * setRemoteVolumes, which updates both.
   */
  private final Observable<List<String>> requestRemoteVolumeNames = Observable.createObservable();
  private final Observable<SetLabelsRequest> setLabelObservable = Observable.createObservable();
  /**
   * Answered through setLabelsDialogBox, while the policy-label request below is answered through
   * setLabelsFromPolicies.
   */
  private final Observable<GetLabelsRequest> requestLabelsObservable = Observable.createObservable();
  private final Observable<Label.EntityType> requestLabelsFromPolicyObservable = Observable.createObservable();
  private final Observable<Quota> saveOrUpdateQuotaObservable = Observable.createObservable();
  private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();

  /**
   * Dialogs kept so later callbacks can reach them. Each field is replaced when its workflow opens
   * again, so the set... methods always write into the latest instance; editVolume is shared by
   * the rename and configuration workflows.
   */
  private ManageVolumeDialogBox editVolume;
  private ManageVolumeDialogBox createVolumeDialog;
  private ManageVolumeDialogBox createMirroredVolumeDialog;

  private EditVolumeLevelRestrictionsDialogBox editVolumeAccess;
  private EditLabelsDialogBox labelsDialog;
  /**
   * Tri-state: null means the encryption status is unknown or unset, and the value is passed to
   * the create-volume dialog as is.
   */
  private Boolean isEncryptionEnabled;
  private UserPrivileges userPrivileges;
  private VolumeResolver volumeResolver;
  private TenantResolver tenantResolver;
  private QuotaRepository quotaRepository;

  /**
   * Maps volume id to descriptor, set by setProcessor and read by the filters and by the edit,
   * cancel-erasure, quota, bucket and task workflows. The map is held by reference.
   */
  private Map<String, VolumeDescriptor> volumeMap;
  private CopyFileDialogBox copyFiledialogBox;

  /**
   * Stores collaborators only; no dialog exists and volumeMap stays null until setProcessor is
   * called.
   */
  public VolumeActionProcessor(UserPrivileges userPrivileges, VolumeResolver volumeResolver,
      TenantResolver tenantResolver, QuotaRepository quotaRepository) {
    this.userPrivileges = userPrivileges;
    this.volumeResolver = volumeResolver;
    this.tenantResolver = tenantResolver;
    this.quotaRepository = quotaRepository;
  }

  /**
   * Registers observer of create volume request
   */
  public HandlerRegistration addCreateVolumeObserver(Observer<CreateVolumeRequest> observer) {
    return createVolumeObservable.registerObserver(observer);
  }

  /**
   * Registers observer of update volume request
   */
  public HandlerRegistration addUpdateVolumeRequestObserver(Observer<UpdateVolumeRequest> observer) {
    return updateVolumeRequestObservable.registerObserver(observer);
  }

  /**
   * Registers observer of erase volume request
   */
  public HandlerRegistration addEraseVolumeObserver(Observer<EraseVolumeRequest> observer) {
    return eraseVolumeObservable.registerObserver(observer);
  }

  /**
   * Registers observer of volume erasure cancellation request
   */
  public HandlerRegistration addCancelErasureObserver(Observer<List<String>> observer) {
    return cancelErasureObservable.registerObserver(observer);
  }

  /**
   * Registers observer of volume details refresh requests
   */
  public HandlerRegistration addRefreshVolumeDetailsObserver(
      Observer<Pair<String, Boolean>> observer) {
    return refreshVolumeDetailsObserver.registerObserver(observer);
  }

  /**
   * Registers observer of updated tenant
   */
  public HandlerRegistration addUpdateTenantObserver(Observer<TenantConfig> observer) {
    return updateTenantObservable.registerObserver(observer);
  }

  /**
   * Registers observer of unpublished volume
   */
  public HandlerRegistration addUnpublishVolumeObserver(Observer<BucketRequest> observer) {
    return unpublishVolumeObservable.registerObserver(observer);
  }

  /**
   * Registers observer of tenant request
   */
  public HandlerRegistration addRequestTenantObserver(Observer<String> observer) {
    return requestTenantObservable.registerObserver(observer);
  }

  /**
   * Registers observer of created task
   */
  public HandlerRegistration addCreateTaskObserver(Observer<CreateTaskRequest> observer) {
    return createTaskObservable.registerObserver(observer);
  }

  /**
   * Registers observer of create snapshot dialog request
   */
  public HandlerRegistration addCreateSnapshotObserver(Observer<CreateSnapshotRequest> observer) {
    return createSnapshotRequestObservable.registerObserver(observer);
  }

  /**
   * Registers observer of delete snapshot dialog request
   */
  public HandlerRegistration addRequestDeleteSnapshotDialogObserver(Observer<String> observer) {
    return requestDeleteSnapshotDialogObservable.registerObserver(observer);
  }

  /**
   * Registers observer of create mirrored volume request
   */
  public HandlerRegistration addCreateMirroredVolumeObserver(
      Observer<CreateMirroredVolumeRequest> observer) {
    return createMirroredVolumeObservable.registerObserver(observer);
  }

  /**
   * Registers observer of disconnect mirrored volumes request
   */
  public HandlerRegistration addDisconnectMirroredVolumeObserver(
      Observer<List<String>> observer) {
    return disconnectObservable.registerObserver(observer);
  }

  /**
   * Registers observer of remote volume names request
   */
  public HandlerRegistration addRequestRemoteVolumeNamesObserver(
      Observer<List<String>> observer) {
    return requestRemoteVolumeNames.registerObserver(observer);
  }

  /**
   * Registers observer of labels requests
   */
  public HandlerRegistration addRequestLabelsObserver(Observer<GetLabelsRequest> observer) {
    return requestLabelsObservable.registerObserver(observer);
  }

  /**
   * Registers observer of labels from policies requests
   */
  public HandlerRegistration addRequestLabelsFromPoliciesObserver(Observer<Label.EntityType> observer) {
    return requestLabelsFromPolicyObservable.registerObserver(observer);
  }


  /**
   * Registers observer of edit labels dialog requests
   */
  public HandlerRegistration addSetLabelObserver(Observer<SetLabelsRequest> observer) {
    return setLabelObservable.registerObserver(observer);
  }

  /**
   * Registers observer of save quota requests
   */
  public HandlerRegistration addSaveOrUpdateQuotaObserver(Observer<Quota> observer) {
    return saveOrUpdateQuotaObservable.registerObserver(observer);
  }

  /**
   * Registers observer of GoToTarget requests
   */
  public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
    return goToTargetObservable.registerObserver(observer);
  }

  /**
   * Sets the volumes the actions are processed on
   */
  public void setProcessor(Map<String, VolumeDescriptor> volumeMap) {
    // Stores the given map itself, so changes the caller makes to it later are seen by the filters
    // the next time they run.
    this.volumeMap = volumeMap;
  }

  /**
   * Sets encryption status of cluster. If null provided the status is unset
   */
  public void setEncryptionStatus(KeyStoreStatus status) {
    // A null status clears the flag, so new create-volume dialogs receive null rather than an
    // earlier value.
    if (status == null) {
      isEncryptionEnabled = null;
      return;
    }
    isEncryptionEnabled = status.isEnabled();
  }

  /**
   * Sets tenant data for editing
   *
   * @param config
   *     tenant data, can be null
   */
  public void setTenant(@Nullable TenantConfig config) {
    // Only the access-restrictions dialog consumes tenant data; if none has been opened, the
    // config is dropped.
    if (editVolumeAccess != null) {
      editVolumeAccess.setData(config);
    }
  }

  /**
   * Set list of remote volumes
   */
  public void setRemoteVolumes(List<VolumeMappingInfo> remoteVolumes) {
    // One list answers requests from two dialogs, so both are updated whichever one asked; a
    // dialog that was never opened is skipped.
    if (createMirroredVolumeDialog != null) {
      createMirroredVolumeDialog.setRemoteVolumes(remoteVolumes);
    }
    if (copyFiledialogBox != null) {
      copyFiledialogBox.setRemoteVolumes(remoteVolumes);
    }
  }

  /**
   * Fills LabelsDialogBox data
   */
  public void setLabelsDialogBox(List<Label> labels) {
    // Reply to the label request sent by the EDIT_LABEL workflow; ignored if no labels dialog
    // exists yet.
    if (labelsDialog != null) {
      labelsDialog.setDialogData(labels);
    }
  }

  /**
   * Fills LabelsDialogBox with labels from policies and sets them to volume creation dialog
   */
  public void setLabelsFromPolicies(Set<String> labelsFromPolicies) {
    // Policy labels are requested by both the create-volume and edit-label workflows, so the reply
    // goes to each of the two dialogs that exists.
    if (labelsDialog != null) {
      labelsDialog.setLabelsFromPolicies(labelsFromPolicies);
    }
    if (createVolumeDialog != null) {
      createVolumeDialog.setLabelsFromPolicies(labelsFromPolicies);
    }
  }

  /**
   * Processes action of the volume
   */
  @Override
  public void processAction(MenuKey key, String volumeId) {
    // Wraps the single id in a mutable set so both entry points share the same dispatch and
    // filtering.
    processAction(key, Sets.newHashSet(volumeId));
  }

  /**
   * Processes action of the volumes
   */
  @Override
  public void processAction(MenuKey key, Set<String> volumeIds) {

    // Key families are tested in this order, and the first enum containing the key name wins. A
    // key in none of them is ignored without error. Each branch replaces volumeIds with an eager
    // HashSet copy of the lazy filtered view.
    if (Tools.isInEnum(key.getKey(), OperationTypeVolume.class)) {
      // volume operations type

      final OperationTypeVolume op = OperationTypeVolume.valueOf(key.getKey());

      // Create operations skip filtering and keep the ids as given, so for
      // CREATE_VOLUME_FOR_TENANT an id reaches the dialog even when volumeMap has no entry for it.
      if (op != OperationTypeVolume.CREATE_VOLUME && op != OperationTypeVolume.CREATE_VOLUME_FOR_TENANT) {

        // Example: for DELETE_VOLUME with {a, b} where b is scheduled for deletion, volumeIds
        // becomes {a}. An id missing from volumeMap is dropped too.
        volumeIds = Sets.newHashSet(filterSelection(volumeIds, op));
      }
      processOperationTypeVolume(op, volumeIds);
    } else if (Tools.isInEnum(key.getKey(), OperationTypeBucket.class)) {
      // bucket operation type
      final OperationTypeBucket op = OperationTypeBucket.valueOf(key.getKey());
      // PUBLISH keeps volumes without buckets and UNPUBLISH keeps those with at least one; volumes
      // scheduled for deletion are dropped either way.
      volumeIds = Sets.newHashSet(filterSelection(volumeIds, op));

      processOperationTypeBucket(op, volumeIds);
    } else if (Tools.isInEnum(key.getKey(), TaskActionKeys.OperationTypeTask.class)) {
      // task operation type
      volumeIds = Sets.newHashSet(filterSelection(volumeIds));
      // Task actions use the generic filter, which keeps known volumes not scheduled for deletion.
      // The filtered set may be empty and the task dialog still opens.
      processOperationTypeTask(TaskActionKeys.OperationTypeTask.valueOf(key.getKey()),
          volumeIds);
    } else if (Tools.isInEnum(key.getKey(), OperationTypeSnapshot.class)) {
      // snapshot operation type
      volumeIds = Sets.newHashSet(filterSelection(volumeIds));

      // Snapshot keys filter the same way; both snapshot workflows then use only the first
      // remaining id.
      processOperationTypeSnapshot(OperationTypeSnapshot.valueOf(key.getKey()), volumeIds);
    } else if (Tools.isInEnum(key.getKey(), VolumeActionKeys.OperationTypeCopyJob.class)) {
      // copy job operation type
      volumeIds = Sets.newHashSet(filterSelection(volumeIds));

      // Copy jobs filter the same way; an empty result makes processOperationTypeCopyJob return
      // before any dialog is created.
      processOperationTypeCopyJob(OperationTypeCopyJob.valueOf(key.getKey()), volumeIds);
    }
  }

  /**
   * Whether processAction acts on any of the volumes for a key other than the create operations:
   * a volume passes the key's filter.
   */
  public boolean actsOn(MenuKey key, Set<String> volumeIds) {
    // Mirrors the filter choice of processAction without copying. The lazy view is walked only
    // until the first passing id, so the result is true as soon as one id qualifies. For create
    // keys the volume filter accepts any id present in volumeMap, whereas processAction skips
    // filtering for them.
    Iterable<String> volumes;
    if (Tools.isInEnum(key.getKey(), OperationTypeVolume.class)) {
      volumes = filterSelection(volumeIds, OperationTypeVolume.valueOf(key.getKey()));
    } else if (Tools.isInEnum(key.getKey(), OperationTypeBucket.class)) {
      volumes = filterSelection(volumeIds, OperationTypeBucket.valueOf(key.getKey()));
    } else {
      // Task, snapshot, copy and unrecognised keys all fall back to the generic filter.
      volumes = filterSelection(volumeIds);
    }
    return volumes.iterator().hasNext();
  }

  /**
   * Processes a volume action
   */
  private void processOperationTypeVolume(OperationTypeVolume volume, Set<String> volumeIds) {
    // Each case builds a dialog and forwards the dialog's events to an outbound Observable. The
    // dialog is stored in a field when a set... callback must reach it later.
    switch (volume) {
    case CREATE_VOLUME:
    case CREATE_VOLUME_FOR_TENANT:

      /**
       * Open create volume dialog in this workflow
       */
      String volumeId = null;
      if (volume == OperationTypeVolume.CREATE_VOLUME_FOR_TENANT) {
        // Only the tenant variant passes an id. With a null or empty set, or for plain
        // CREATE_VOLUME, the dialog gets null. With several ids the pick follows HashSet iteration
        // order, which is unspecified.
        volumeId = volumeIds == null || volumeIds.isEmpty() ? null : volumeIds.iterator().next();
      }

      // The field must be assigned before the policy-label request below, because an observer that
      // answers at once calls setLabelsFromPolicies, and that method writes into
      // createVolumeDialog.
      createVolumeDialog = ManageVolumeDialogBox.createNewVolumeDialog(volumeId, isEncryptionEnabled, userPrivileges,
          volumeResolver, tenantResolver);
      requestLabelsFromPolicyObservable.notifyObservers(Label.EntityType.VOLUME);

      createVolumeDialog.addCreateVolumeRequestObserver(new Observer<CreateVolumeRequest>() {
        @Override
        public void update(CreateVolumeRequest request) {
          createVolumeObservable.notifyObservers(request);
        }
      });

      // Navigation requests from the dialog are relayed unchanged to goToTargetObservable.
      createVolumeDialog.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
        @Override
        public void update(GoToTargetObserver.Target target) {
          goToTargetObservable.notifyObservers(target);
        }
      });

      break;
    case CREATE_MIRRORED_VOLUME:

      /**
       * Open create mirrored volume dialog in this workflow
       */
      createMirroredVolumeDialog = ManageVolumeDialogBox.createEditVolumeDialogBox(
          OperationTypeVolume.CREATE_MIRRORED_VOLUME, null, userPrivileges, volumeResolver,
          tenantResolver);
      // The selection is not used here. The dialog asks for remote volume names itself, and the
      // reply reaches it through setRemoteVolumes because it is kept in
      // createMirroredVolumeDialog.
      createMirroredVolumeDialog.addRequestRemoteVolumeNames(new Observer<List<String>>() {
        @Override
        public void update(List<String> volumeNames) {
          VolumeActionProcessor.this.requestRemoteVolumeNames.notifyObservers(volumeNames);
        }
      });

      createMirroredVolumeDialog.addCreateMirroredVolumeObserver(
          new Observer<CreateMirroredVolumeRequest>() {
            @Override
            public void update(CreateMirroredVolumeRequest request) {
              createMirroredVolumeObservable.notifyObservers(request);
            }
          });

      break;

    case RENAME_VOLUME:

      /**
       * Open rename form in this workflow
       */
      String firstVolume = volumeIds.iterator().next();
      // Only the first id is used, so renaming acts on one volume. The set must be non-empty,
      // because iterator().next() throws NoSuchElementException otherwise.
      editVolume = ManageVolumeDialogBox.createEditVolumeDialogBox(
          OperationTypeVolume.RENAME_VOLUME, firstVolume, userPrivileges, volumeResolver, tenantResolver);
      // Seeds the form from the descriptor in volumeMap; the filter required the id to be present
      // when the set was built.
      editVolume.setDialogData(volumeMap.get(firstVolume));

      editVolume.addUpdateVolumeRequestObserver(
          new Observer<UpdateVolumeRequest>() {
            @Override
            public void update(UpdateVolumeRequest request) {
                updateVolumeRequestObservable.notifyObservers(request);
            }
          });

      break;
    case SELECT_VOLUME_CONFIG:

      /**
       * Open edit volume form in this workflow
       */
      String volumeToEdit = volumeIds.iterator().next();
      // Same pattern as rename, with the configuration variant of the dialog. editVolume is
      // overwritten, so only the latest edit dialog is referenced.
      editVolume = ManageVolumeDialogBox.createEditVolumeDialogBox(
          OperationTypeVolume.SELECT_VOLUME_CONFIG, volumeToEdit, userPrivileges, volumeResolver, tenantResolver);
      VolumeDescriptor selectedVolume = volumeMap.get(volumeToEdit);
      editVolume.setDialogData(selectedVolume);

      editVolume.addUpdateVolumeRequestObserver(
          new Observer<UpdateVolumeRequest>() {
            @Override
            public void update(UpdateVolumeRequest request) {
                updateVolumeRequestObservable.notifyObservers(request);
            }
          });

      break;
    case DELETE_VOLUME:

      /**
       * Open erase volume dialog in this workflow
       */
      Set<IdNamePair> toBeErased = Sets.newHashSet();
      // Ids are named through volumeResolver rather than volumeMap, and any id whose name is null
      // or empty is left out of the dialog.
      for (String volume1 : volumeIds) {
        String name = volumeResolver.getVolumeName(volume1);
        if (!Strings.isNullOrEmpty(name)) {
          toBeErased.add(new IdNamePair(volume1, name));
        }
      }

      // The dialog is not kept in a field because no callback needs to reach it; its erase request
      // is forwarded as is.
      new EraseVolumeDialogBox(toBeErased, true)
          .addEraseObserver(new Observer<EraseVolumeRequest>() {
            @Override
            public void update(EraseVolumeRequest request) {
                eraseVolumeObservable.notifyObservers(request);
            }
          });

      break;
    case CANCEL_VOLUME_ERASURE:

      /**
       * Open the cancel erase dialog
       */
      Set<IdNamePair> toBeSaved = Sets.newHashSet();
      // Unlike erase, names come from volumeMap descriptors, and ids not in the map are skipped.
      for (String volume1 : volumeIds) {
        if (volumeMap.containsKey(volume1)) {
          toBeSaved.add(new IdNamePair(volume1, volumeMap.get(volume1).getVolumeName()));
        }
      }

      new CancelEraseDialogBox(toBeSaved)
          .addCancelErasureObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> volumeIds) {
              // The parameter shadows the outer volumeIds, so what is forwarded is the list the
              // dialog reports, not the original selection.
              cancelErasureObservable.notifyObservers(volumeIds);
            }
          });

      break;
    case DISCONNECT_MIRRORED_VOLUME:

      /**
       * Open disconnect mirrored volumes dialog in this workflow
       */
      Set<IdNamePair> toBeDisconnected = Sets.newHashSet();
      // Named through volumeResolver as in erase; the filter has already limited the set to
      // volumes with a non-empty remote replication source.
      for (String volume1 : volumeIds) {
        String name = volumeResolver.getVolumeName(volume1);
        if (!Strings.isNullOrEmpty(name)) {
          toBeDisconnected.add(new IdNamePair(volume1, name));
        }
      }

      new DisconnectMirroredVolumeDialogBox(toBeDisconnected)
          .addDisconnectMirroredVolumeObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> volumeIds) {
              disconnectObservable.notifyObservers(volumeIds);
            }
          });

      break;

    case EDIT_LABEL:
      /**
       * Open edit label dialog in this workflow
       */
      String labelVolume = volumeIds.iterator().next();
      // The dialog is stored before the two requests below, so replies through setLabelsDialogBox
      // and setLabelsFromPolicies can find it.
      labelsDialog = new EditLabelsDialogBox(Label.EntityType.VOLUME, labelVolume);
      // Asks observers for the volume's existing labels in the SYSTEM namespace;
      // setLabelsDialogBox is the matching way back.
      requestLabelsObservable.notifyObservers(new GetLabelsRequest.Builder()
          .namespace(Label.Namespace.SYSTEM)
          .entityType(Label.EntityType.VOLUME)
          .entityId(labelVolume)
          .build());
      requestLabelsFromPolicyObservable.notifyObservers(Label.EntityType.VOLUME);

      labelsDialog.addSetLabelObserver(new Observer<SetLabelsRequest>() {
        @Override
        public void update(SetLabelsRequest request) {
          setLabelObservable.notifyObservers(request);
        }
      });

      break;
    case EDIT_QUOTA:
      /**
       * Open edit quota dialog in this workflow
       */
      String quotaVolume = volumeIds.iterator().next();
      // The quota lookup needs both volume and tenant, so without a tenant the alert ends the
      // workflow and no dialog opens.
      String tenantId = volumeResolver.getTenantIdByVolumeUuid(quotaVolume);
      if (tenantId == null) {
        Window.alert("Cannot edit quota: tenant for this volume is unresolvable.");
        break;
      }
      // Null means no quota exists yet; a blank one is built below so the dialog always edits a
      // Quota.
      Quota quota = quotaRepository.getQuotaForVolume(quotaVolume, tenantId);

      VolumeDescriptor volumeDescriptor = volumeMap.get(quotaVolume);
      // The dialog receives a one-element list holding this volume's descriptor.
      List<VolumeDescriptor> selectedVolumes = Lists.newArrayList(volumeDescriptor);

      if (quota == null) {
        // The new quota's entity is this volume, of type VOLUME, under the resolved tenant; this
        // code sets no other quota fields.
        ConsumingEntity quotaEntity = new ConsumingEntity.Builder().entityType(ConsumingEntity.Type.VOLUME)
            .identifier(quotaVolume)
            .tenantId(tenantId)
            .build();

        quota = new Quota.Builder().entity(quotaEntity).build();
      }

      // EDIT is used even for a freshly built quota; the save event carries whatever Quota the
      // dialog returns.
      QuotaDialogRequest dialogRequest = new QuotaDialogRequest(quota, QuotaDialogRequest.QuotaDialogOperationType.EDIT);
      new EditQuotaDialog(dialogRequest, selectedVolumes, tenantResolver, userPrivileges)
          .addSaveQuotaObserver(new Observer<Quota>() {
            @Override
            public void update(Quota quota) {
              saveOrUpdateQuotaObservable.notifyObservers(quota);
            }
          });
      break;
    case SET_VOLUME_ACCESS:

      /**
       * Open edit restrictions dialog in this workflow
       */
      String volume1 = new ArrayList<>(volumeIds).get(0);
      // Takes the first id by copying the set into a list, then resolves its tenant so that
      // tenant's configuration can be requested.
      String tenantId1 = volumeResolver.getTenantIdByVolumeUuid(volume1);

      // Assigned before the tenant request so setTenant can fill the dialog when the answer
      // arrives.
      editVolumeAccess = new EditVolumeLevelRestrictionsDialogBox(volume1, volumeResolver);

      /**
       * Request the data for the tenant
       */
      requestTenantObservable.notifyObservers(tenantId1);

      editVolumeAccess.addUpdateTenantObserver(new Observer<TenantConfig>() {
        @Override
        public void update(TenantConfig config) {
          updateTenantObservable.notifyObservers(config);
        }
      });

      break;
    default:
      // Reached only by an OperationTypeVolume constant that is not handled above.
      throw new IllegalStateException("Unknown volume operation:" + volume.name());
    }

  }

  /**
   * Processes a bucket action
   */
  private void processOperationTypeBucket(OperationTypeBucket bucket, Set<String> volumeIds) {

    // Only PUBLISH and UNPUBLISH are handled; any other bucket constant falls through both
    // branches and does nothing.
    if (bucket == OperationTypeBucket.PUBLISH) {
      /**
       * Open publish bucket dialogbox in this workflow
       */
      String volume = new ArrayList<>(volumeIds).get(0);

      // get(0) needs a non-empty set, and the filter has kept only volumes without buckets. The
      // dialog's update request goes through the shared update channel.
      new BucketManagementDialogBox(userPrivileges, OperationTypeBucket.PUBLISH, volumeMap.get(volume))
          .addUpdateVolumeRequestObserver(new Observer<UpdateVolumeRequest>() {
            @Override
            public void update(UpdateVolumeRequest request) {
                updateVolumeRequestObservable.notifyObservers(request);
            }
          });

    } else if (bucket == OperationTypeBucket.UNPUBLISH) {

      String volume = new ArrayList<>(volumeIds).get(0);

      // The filter kept only volumes with buckets. The resulting BucketRequest goes to its own
      // unpublish channel rather than the update one.
      new BucketManagementDialogBox(userPrivileges, OperationTypeBucket.UNPUBLISH, volumeMap.get(volume))
          .addUnpublishVolumeObserver(new Observer<BucketRequest>() {
            @Override
            public void update(final BucketRequest request) {
              unpublishVolumeObservable.notifyObservers(request);
            }
          });

    }
  }

  /**
   * Processes a task action
   */
  private void processOperationTypeTask(TaskActionKeys.OperationTypeTask task, Set<String> volumeIds) {

    // Passes the filtered ids and the whole volumeMap, with null as the third argument. Unlike the
    // other workflows, this one shows its dialog explicitly.
    CreateTaskDialogBox dialogBox = new CreateTaskDialogBox(task, volumeIds, null, volumeMap);
    dialogBox.addCreateTaskRequestObserver(new Observer<CreateTaskRequest>() {
      @Override
      public void update(CreateTaskRequest request) {
          createTaskObservable.notifyObservers(request);
        }
    });
    dialogBox.showCentered();
  }

  /**
   * Processes a snapshot action
   */
  private void processOperationTypeSnapshot(OperationTypeSnapshot snapshot, Set<String> volumeIds) {

    if (snapshot == OperationTypeSnapshot.CREATE_SNAPSHOT) {

      /**
       * Open create snapshot dialogbox  in this workflow
       */
      String volume = volumeIds.iterator().next();
      // Uses the first id; the snapshot request from the dialog is forwarded unchanged.
      new CreateSnapshotDialogBox(volume, volumeResolver)
          .addCreateSnapshotObserver(new Observer<CreateSnapshotRequest>() {
            @Override
            public void update(CreateSnapshotRequest request) {
                createSnapshotRequestObservable.notifyObservers(request);
            }
          });

    } else if (snapshot == OperationTypeSnapshot.DELETE_SNAPSHOT) {
      // No dialog is built here: the first id is handed to observers of the delete-snapshot dialog
      // request.
      requestDeleteSnapshotDialogObservable.notifyObservers(volumeIds.iterator().next());
    }
  }

  /**
   * Opens the copy dialog for a copy-job key on all filtered volumes and keeps it in
   * copyFiledialogBox so setRemoteVolumes can reach it. Its task requests share
   * createTaskObservable with the task workflow.
   */
  private void processOperationTypeCopyJob(OperationTypeCopyJob job,
                                           Set<String> volumeIds) {
    // An empty selection opens nothing and leaves any earlier copy dialog in the field.
    if (volumeIds.isEmpty()) {
      return;
    }

    copyFiledialogBox = new CopyFileDialogBox(job, new ArrayList<>(volumeIds), volumeResolver);
    copyFiledialogBox.addCreateTaskRequestObserver(new Observer<CreateTaskRequest>() {
      @Override
      public void update(CreateTaskRequest arg) {
        createTaskObservable.notifyObservers(arg);
      }
    });

    copyFiledialogBox.addRequestRemoteVolumesObserver(new Observer<List<String>>() {
      @Override
      public void update(List<String> volumeNames) {
        requestRemoteVolumeNames.notifyObservers(volumeNames);
      }
    });
  }

  /**
   * Filter selected volumes by action type operation
   */
  private Iterable<String> filterSelection(Set<String> volumeIds,
      final OperationTypeVolume operation) {

    // Enum.valueOf never yields null, so this branch is taken only by a direct call with null; the
    // input is then returned unfiltered.
    if (operation == null) {
      return volumeIds;
    }

    // Iterables.filter returns a lazy view: the predicate runs on every iteration and reads
    // volumeMap at that moment, which is why callers copy the result into a HashSet.
    return Iterables.filter(
        volumeIds,
        new Predicate<String>() {
          @Override
          public boolean apply(@Nullable String volumeId) {

            VolumeDescriptor volumeDescriptor = volumeMap.get(volumeId);
            // Ids unknown to volumeMap never pass, whatever the operation.
            if (volumeDescriptor == null) {
              return false;
            }

            switch (operation) {
            case CREATE_VOLUME:
            case CREATE_VOLUME_FOR_TENANT:
                {
              // Create operations accept any known volume, whether or not it is scheduled for
              // deletion.
              return true;
            }
            case CREATE_MIRRORED_VOLUME:
            case RENAME_VOLUME:
            case SELECT_VOLUME_CONFIG:
            case DELETE_VOLUME:
            case EDIT_LABEL:
            case EDIT_QUOTA:
            case SET_VOLUME_ACCESS:
                {
              // Example: a descriptor with isScheduledForDeletion true is rejected for
              // RENAME_VOLUME but accepted for CANCEL_VOLUME_ERASURE below.
              return !volumeDescriptor.isScheduledForDeletion();
            }
            case CANCEL_VOLUME_ERASURE:

              return volumeDescriptor.isScheduledForDeletion();

            case DISCONNECT_MIRRORED_VOLUME:
              // A volume qualifies only if it is not being deleted and has a replication source
              // whose remote volume uuid is non-empty.
              return volumeDescriptor.getAsyncReplicationSource() != null &&
                  !Strings.isNullOrEmpty(volumeDescriptor.getAsyncReplicationSource()
                      .getRemoteVolumeUuid()) && !volumeDescriptor.isScheduledForDeletion();
            default:
              // Thrown while the view is iterated, not when it is created.
              throw new IllegalStateException("Unknown volume type operation: " + operation);
            }
          }
        });
  }

  /**
   * Filter selected volumes by action type operation
   */
  private Iterable<String> filterSelection(Set<String> volumeIds,
      final OperationTypeBucket operation) {

    if (operation == null) {
      return volumeIds;
    }

    return Iterables.filter(
        volumeIds, new Predicate<String>() {
          @Override
          public boolean apply(@Nullable String volumeId) {

            VolumeDescriptor volumeDescriptor = volumeMap.get(volumeId);
            // Volumes scheduled for deletion are excluded from both bucket operations before the
            // bucket list is checked.
            if (volumeDescriptor == null || volumeDescriptor.isScheduledForDeletion()) {
              return false;
            }

            List<String> buckets = volumeDescriptor.getBucketNames();
            // A null bucket list counts as empty. Example: an empty or null list qualifies for
            // PUBLISH, and a list holding one bucket name qualifies for UNPUBLISH.
            boolean emptyBuckets = buckets == null || buckets.isEmpty();

            switch (operation) {
            case PUBLISH:
                {
              return emptyBuckets;
            }
            case UNPUBLISH:
                {
              return !emptyBuckets;
            }
            default:
              throw new IllegalStateException("Unknown bucket type operation: " + operation);
            }
          }
        });
  }

  /**
   * Filter selected volumes, keeping only known volumes not scheduled for deletion
   */
  private Iterable<String> filterSelection(Set<String> volumeIds) {

      // Also a lazy view over volumeIds, checked against volumeMap again on each iteration.
      return Iterables.filter(volumeIds, new Predicate<String>() {
            @Override public boolean apply(@Nullable String volumeId) {

              VolumeDescriptor volumeDescriptor = volumeMap.get(volumeId);
              if (volumeDescriptor == null || volumeDescriptor.isScheduledForDeletion()) {
                return false;
              }
              return true;
            }
          });
  }

  /**
   * Interface for volume messages
   */
  public static interface WidgetMessages extends Messages {

    /**
     * Description is a note for translators and DefaultMessage is the fallback text; each method
     * returns the localized string for one menu title or item.
     */
    @Description("Title for menu") @DefaultMessage("Volume")
    String volume();

    /****
     * Volume labels
     */
    @Description("Title for menu") @DefaultMessage("Create volume")
    String createVolume();

    @Description("Title for menu") @DefaultMessage("Create mirrored volume")
    String createMirroredVolume();

    @Description("Label for menu item") @DefaultMessage("Rename volume")
    String renameVolumeItem();

    @Description("Label for menu item") @DefaultMessage("Select volume configuration")
    String editVolumeItem();

    @Description("Label for menu item") @DefaultMessage("Delete volume and erase data")
    String eraseVolumeItem();

    @Description("Label for menu item") @DefaultMessage("Publish volume as S3 bucket")
    String publishVolumeItem();

    @Description("Label for menu item") @DefaultMessage("Unpublish S3 bucket")
    String unpublishVolumeItem();

    @Description("Label for menu item") @DefaultMessage("Configure access networks")
    String addVolumeRestriction();

    @Description("Title for menu") @DefaultMessage("Create snapshot")
    String createSnapshot();

    @Description("Title for menu") @DefaultMessage("Delete snapshot(s)")
    String deleteSnapshot();

    @Description("Title for menu") @DefaultMessage("Disconnect mirrored volume")
    String disconnectMirroredVolume();

    @Description("Title for menu") @DefaultMessage("Edit volume labels")
    String editVolumeLabelsItem();

    @Description("Title for menu") @DefaultMessage("Cancel volume erasure")
    String cancelEraseVolumeItem();

    @Description("Title for menu") @DefaultMessage("Edit volume quota")
    String editVolumeQuotaItem();

    /***
     * Task labels
     */
    @Description("Title for menu")
    @DefaultMessage("Recode files")
    String recodeTask();

    @Description("Title for menu")
    @DefaultMessage("Copy files")
    String copyTask();

    @Description("Title for menu")
    @DefaultMessage("Move files")
    String moveTask();

    @Description("Title for menu")
    @DefaultMessage("Scrub volume")
    String scrubVolume();

    @Description("Title for menu")
    @DefaultMessage("Enforce file and volume placement")
    String enforceVolumePlacement();

    @Description("Title for menu")
    @DefaultMessage("Analyze volume")
    String analyzeVolume();

  }

}
