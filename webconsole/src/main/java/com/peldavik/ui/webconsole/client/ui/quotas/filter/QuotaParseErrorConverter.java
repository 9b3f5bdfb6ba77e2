/*
 * Supplies the generic filter parse-error converter with quota data: the parameter names, the
 * operators each parameter accepts and value suggestions for a parameter and operator. Each method
 * delegates to QuotaCondition.Parameter, looking a parameter up by its name regardless of case.
 */
package com.peldavik.ui.webconsole.client.ui.quotas.filter;

import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.parser.filter.ParseErrorConverter;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;

import java.util.Collection;
import java.util.List;

/**
 * Turns quota filter query errors into messages and suggestions with the parameters of
 * QuotaCondition.
 */
public class QuotaParseErrorConverter extends ParseErrorConverter {
  /**
   * The repository and resolvers are kept only to hand to the parameter's value suggestions.
   */
  private QuotaRepository quotas;
  private VolumeResolver volumeResolver;
  private TenantResolver tenantResolver;

  public QuotaParseErrorConverter(QuotaRepository quotas, VolumeResolver volumeResolver, TenantResolver tenantResolver) {
    this.quotas = quotas;
    this.volumeResolver = volumeResolver;
    this.tenantResolver = tenantResolver;
  }

  @Override
  protected List<String> getParameterImages() {
    return QuotaCondition.Parameter.getListOfImages();
  }

  @Override
  protected List<TokenId> getSupportedOperators(String parameterImage) {
    QuotaCondition.Parameter parameter = QuotaCondition.Parameter.parseImageIgnoreCase(parameterImage);
    // An unknown parameter name yields null rather than an empty list.
    return parameter == null ? null : parameter.getSupportedOperators();
  }

  @Override
  protected Collection<String> getValueSuggestions(String parameterImage, TokenId operator) {
    return QuotaCondition.Parameter.parseImageIgnoreCase(parameterImage).getValueSuggestions(operator, quotas, volumeResolver, tenantResolver);
  }
}
