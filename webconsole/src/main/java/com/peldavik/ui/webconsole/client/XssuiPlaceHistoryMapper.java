/*
 * Declares the place history mapper for the web console, whose implementation GWT generates from
 * the tokenizers listed on it. The generated mapper turns each listed state into a browser history
 * token and parses such tokens back into states, which lets back and forward navigation and
 * bookmarked URLs reopen a console page.
 */
package com.peldavik.ui.webconsole.client;

import com.google.gwt.place.shared.PlaceHistoryMapper;
import com.google.gwt.place.shared.WithTokenizers;
import com.peldavik.ui.webconsole.client.state.AlertListState;
import com.peldavik.ui.webconsole.client.state.AuditLogListState;
import com.peldavik.ui.webconsole.client.state.CertificateConfigState;
import com.peldavik.ui.webconsole.client.state.ClientListState;
import com.peldavik.ui.webconsole.client.state.CsrConfigState;
import com.peldavik.ui.webconsole.client.state.DeviceListState;
import com.peldavik.ui.webconsole.client.state.DeviceManagerConfigState;
import com.peldavik.ui.webconsole.client.state.DirectoryConfigState;
import com.peldavik.ui.webconsole.client.state.DnsConfigState;
import com.peldavik.ui.webconsole.client.state.EncryptionConfigState;
import com.peldavik.ui.webconsole.client.state.GeneralConfigState;
import com.peldavik.ui.webconsole.client.state.HealthManagerConfigState;
import com.peldavik.ui.webconsole.client.state.LicenseConfigState;
import com.peldavik.ui.webconsole.client.state.MainPageState;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.state.NetworkConfigState;
import com.peldavik.ui.webconsole.client.state.NfsConfigState;
import com.peldavik.ui.webconsole.client.state.NotificationRuleListState;
import com.peldavik.ui.webconsole.client.state.PolicyListState;
import com.peldavik.ui.webconsole.client.state.QuotaListState;
import com.peldavik.ui.webconsole.client.state.RuleListState;
import com.peldavik.ui.webconsole.client.state.S3ConfigState;
import com.peldavik.ui.webconsole.client.state.ServiceListState;
import com.peldavik.ui.webconsole.client.state.ServicePageState;
import com.peldavik.ui.webconsole.client.state.SetupWizardState;
import com.peldavik.ui.webconsole.client.state.SmtpConfigState;
import com.peldavik.ui.webconsole.client.state.TaskListState;
import com.peldavik.ui.webconsole.client.state.UserConfigState;
import com.peldavik.ui.webconsole.client.state.VolumeListState;

/**
 * Each state needs its Tokenizer listed here to be reachable through browser history; a state left
 * out has no tokenizer, so the generated mapper can neither produce nor parse a token for it. The
 * generator pairs each tokenizer with the place type it handles and keys it by its prefix, so the
 * prefixes of all listed tokenizers must differ, and a new state class is wired in by adding its
 * Tokenizer to this list.
 */
@WithTokenizers({MainPageState.Tokenizer.class, SetupWizardState.Tokenizer.class,
    DeviceListState.Tokenizer.class, ServiceListState.Tokenizer.class,
    ServicePageState.Tokenizer.class, VolumeListState.Tokenizer.class,
    ClientListState.Tokenizer.class, QuotaListState.Tokenizer.class, TaskListState.Tokenizer.class,
    AlertListState.Tokenizer.class, RuleListState.Tokenizer.class,
    AuditLogListState.Tokenizer.class, PolicyListState.Tokenizer.class,
    SmtpConfigState.Tokenizer.class, LicenseConfigState.Tokenizer.class,
    DirectoryConfigState.Tokenizer.class, UserConfigState.Tokenizer.class,
    CertificateConfigState.Tokenizer.class, CsrConfigState.Tokenizer.class,
    NotificationRuleListState.Tokenizer.class, S3ConfigState.Tokenizer.class,
    HealthManagerConfigState.Tokenizer.class, DeviceManagerConfigState.Tokenizer.class,
    NetworkConfigState.Tokenizer.class, GeneralConfigState.Tokenizer.class,
    EncryptionConfigState.Tokenizer.class, MyPeldavikPageState.Tokenizer.class,
    DnsConfigState.Tokenizer.class, NfsConfigState.Tokenizer.class})
public interface XssuiPlaceHistoryMapper extends PlaceHistoryMapper {
}
