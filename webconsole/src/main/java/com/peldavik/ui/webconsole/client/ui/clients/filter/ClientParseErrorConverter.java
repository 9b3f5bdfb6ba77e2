/*
 * Supplies the client-filter parameter names, their operators and value suggestions to the shared
 * parse-error conversion, taking all three from ClientCondition.Parameter. Value suggestions draw
 * on the client repository and volume resolver held here.
 */
package com.peldavik.ui.webconsole.client.ui.clients.filter;

import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.parser.filter.ParseErrorConverter;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;

import java.util.Collection;
import java.util.List;

/**
 * Turns client filter query errors into messages and suggestions with the parameters of
 * ClientCondition.
 */
public class ClientParseErrorConverter extends ParseErrorConverter {
  private ClientRepository clientRepository;
  private VolumeResolver volumeResolver;

  public ClientParseErrorConverter(ClientRepository clientRepository, VolumeResolver volumeResolver) {
    this.clientRepository = clientRepository;
    this.volumeResolver = volumeResolver;
  }

  @Override
  protected List<String> getParameterImages() {
    return ClientCondition.Parameter.getListOfImages();
  }

  @Override
  protected List<TokenId> getSupportedOperators(String parameterImage) {
    // The lookup ignores case, so a parameter name typed in any case finds the same parameter; an
    // unknown name yields null instead of an operator list.
    ClientCondition.Parameter parameter = ClientCondition.Parameter.parseImageIgnoreCase(parameterImage);
    return parameter == null ? null : parameter.getSupportedOperators();
  }

  @Override
  protected Collection<String> getValueSuggestions(String parameterImage, TokenId operator) {
    // The repository and resolver are passed through so the parameter can build its suggestions
    // from them.
    return ClientCondition.Parameter.parseImageIgnoreCase(parameterImage).getValueSuggestions(operator, clientRepository, volumeResolver);
  }
}
