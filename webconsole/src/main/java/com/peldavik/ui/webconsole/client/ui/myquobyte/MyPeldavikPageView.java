package com.peldavik.ui.webconsole.client.ui.myquobyte;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.SortingRequest;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.quotas.Quota;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <p>This is interface for View of MyPeldavikPage Widget.</p>
 */
public interface MyPeldavikPageView {

  /**
   * Binding annotation purpose is for guice injection. Multiple contracts with same type cannot be registered
   */
  @BindingAnnotation
  @Retention(RetentionPolicy.RUNTIME)
  @interface MyPeldavikPageWidget {}

  /**
   * Shows view and clears content
   */
  void reset();

  /**
   * Resets scrolling, to head of page
   */
  void resetScroll();

  /**
   * Clears GUI
   */
  void clearAll();

  /**
   * Message to update displayed user data
   * @param user user object to be displayed, must not equals null
   * @param proxyConfig s3 proxy configuration
   */
  void setUser(UserConfiguration user, S3ProxyConfig proxyConfig);

  /**
   * Updates createdKey with new credentials received
   * @param createdKeyCredentials AccessKeyCredentials containing receive AWS credentials, must not equals null
   */
  void setAccessKeyCreated(AccessKeyCredentials createdKeyCredentials);

  /**
   * Updates displayed quotas
   * @param volumeQuotas List of quotas, must not equals null
   * @param sortingCriteria SortingCriteria, must not equals null
   */
  void setQuotUsage(List<Quota> volumeQuotas, SortingCriteria sortingCriteria);

  /**
   * Updates displayed accounting information
   * @param usages List of usages, must not equals null
   * @param sortingCriteria SortingCriteria, must not equals null
   */
  void setAccounting(List<EntityUsage> usages, SortingCriteria sortingCriteria);

  /**
   * Registers observer which gets notified when AccessKeyActionRequest is requested, like delete, create or deselect access key
   * @param observer Observer which receives {@link AccessKeyActionRequest}
   * @return Registration handle of observer, to unregister with.
   */
  HandlerRegistration addRequestAccessKeyActionObserver(Observer<AccessKeyActionRequest> observer);

  /**
   * Registers an observer that shall be called for sorting requests
   * @param observer to be called
   * @return observer registration
   */
  HandlerRegistration addSortByObserver(Observer<SortingRequest> observer);

  /**
   * @see GoToTargetObserver
   */
  HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);
}
