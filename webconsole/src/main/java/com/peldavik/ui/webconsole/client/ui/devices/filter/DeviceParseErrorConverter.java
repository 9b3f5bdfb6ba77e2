/*
 * Supplies the generic parse-error converter with the device filter's vocabulary, all taken from
 * DeviceCondition.Parameter: the parameter images, the operators each parameter accepts, and value
 * suggestions, which are the only part that uses the repository.
 */
package com.peldavik.ui.webconsole.client.ui.devices.filter;

import com.peldavik.ui.webconsole.client.data.DeviceRepository;
import com.peldavik.ui.webconsole.client.parser.filter.ParseErrorConverter;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;

import java.util.Collection;
import java.util.List;

/**
 * Turns device filter query errors into messages and suggestions with the parameters of
 * DeviceCondition.
 */
public class DeviceParseErrorConverter extends ParseErrorConverter {
  private DeviceRepository repository;

  public DeviceParseErrorConverter(DeviceRepository repository) {
    this.repository = repository;
  }

  @Override
  protected List<String> getParameterImages() {
    return DeviceCondition.Parameter.getListOfImages();
  }

  @Override
  protected List<TokenId> getSupportedOperators(String parameterImage) {
    DeviceCondition.Parameter parameter = DeviceCondition.Parameter.parseImageIgnoreCase(parameterImage);
    // An image that matches no parameter gives null instead of an operator list.
    return parameter == null ? null : parameter.getSupportedOperators();
  }

  @Override
  protected Collection<String> getValueSuggestions(String parameterImage, TokenId operator) {
    // Precondition: parameterImage must match a parameter, because the lookup result is used
    // directly without a null branch.
    return DeviceCondition.Parameter.parseImageIgnoreCase(parameterImage).getValueSuggestions(operator, repository);
  }
}
