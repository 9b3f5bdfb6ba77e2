/*
 * Gives the generic ParseErrorConverter the vocabulary of volume filters: the parameter names, the
 * operators each parameter allows, and value suggestions for a parameter and operator. All three
 * lookups go through VolumeCondition.Parameter. The tenant resolver, volume repository and label
 * resolver given to the constructor are used only to pass on for value suggestions.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.filter;

import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeRepository;
import com.peldavik.ui.webconsole.client.parser.filter.ParseErrorConverter;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;

import java.util.Collection;
import java.util.List;

/**
 * Turns volume filter query errors into messages and suggestions with the parameters of
 * VolumeCondition.
 */
public class VolumeParseErrorConverter extends ParseErrorConverter {
  private TenantResolver tenantResolver;
  private VolumeRepository volumeRepository;
  private LabelResolver labelResolver;

  public VolumeParseErrorConverter(TenantResolver tenantResolver, VolumeRepository volumeRepository, LabelResolver labelResolver) {
    this.tenantResolver = tenantResolver;
    this.volumeRepository = volumeRepository;
    this.labelResolver = labelResolver;
  }

  @Override
  protected List<String> getParameterImages() {
    return VolumeCondition.Parameter.getListOfImages();
  }

  @Override
  protected List<TokenId> getSupportedOperators(String parameterImage) {
    // The lookup ignores case. An unknown name gives null, and that null is returned rather than
    // an empty list.
    VolumeCondition.Parameter parameter = VolumeCondition.Parameter.parseImageIgnoreCase(parameterImage);
    return parameter == null ? null : parameter.getSupportedOperators();
  }

  @Override
  protected Collection<String> getValueSuggestions(String parameterImage, TokenId operator) {
    // The resolvers and the repository are handed on so suggestions can be drawn from the tenants,
    // volumes and labels the client knows.
    return VolumeCondition.Parameter.parseImageIgnoreCase(parameterImage).getValueSuggestions(operator, tenantResolver, volumeRepository, labelResolver);
  }
}
