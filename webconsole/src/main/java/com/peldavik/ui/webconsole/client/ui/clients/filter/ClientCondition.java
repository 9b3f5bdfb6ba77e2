/*
 * Turns one parsed condition block of a client filter query into a predicate over Client objects.
 * The nested Parameter enum lists the four queryable fields with their query-text images, allowed
 * operators and sources of suggested values. The constructor validates the block, reporting
 * unsupported parameters or operators through ClientParseErrorConverter with a begin column, then
 * stores parameter, negation, operator and value. evaluate() reads the matching client field and
 * hands the comparison to Evaluator. The shared VolumeResolver supplies volume names both for
 * suggestions and for matching mounted volumes.
 */
package com.peldavik.ui.webconsole.client.ui.clients.filter;

import static com.peldavik.ui.webconsole.client.parser.filter.TokenId.EQUALS_OPERATOR;
import static com.peldavik.ui.webconsole.client.parser.filter.TokenId.IN_OPERATOR;
import static com.peldavik.ui.webconsole.client.parser.filter.TokenId.NOT_EQUALS_OPERATOR;

import com.google.common.base.Strings;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Condition;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ConditionUtil;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Evaluator;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.webconsole.parser.filter.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class ClientCondition implements Condition<Client> {
  
  /**
   * Each constant pairs the name typed in a query with the operators accepted for it; all four
   * allow equals, not-equals and in.
   */
  public enum Parameter {
    CLIENT_UUID("clientUuid", Arrays.asList(EQUALS_OPERATOR, NOT_EQUALS_OPERATOR, IN_OPERATOR)),
    HOSTNAME("hostname", Arrays.asList(EQUALS_OPERATOR, NOT_EQUALS_OPERATOR, IN_OPERATOR)), 
    MOUNTED_VOLUME("mountedVolume", Arrays.asList(EQUALS_OPERATOR, NOT_EQUALS_OPERATOR, IN_OPERATOR)),
    MOUNT_POINT("mountPoint", Arrays.asList(EQUALS_OPERATOR, NOT_EQUALS_OPERATOR, IN_OPERATOR));
    
    private String image;
    private List<TokenId> supportedOperators;
    
    private Parameter(String image, List<TokenId> supportedOperators) {
      this.image = image;
      this.supportedOperators = supportedOperators;
    }
    
    public String getImage() {
      return image;
    }
    
    public List<TokenId> getSupportedOperators() {
      return supportedOperators;
    }
    
    /**
     * Maps each supported operator to its TokenId description, keeping the order of
     * getSupportedOperators.
     */
    public List<String> getListOfSupportedOperatorImages() {
      List<String> list = new ArrayList<>();
      for (TokenId tokenId : getSupportedOperators()) {
        list.add(tokenId.getDescription());
      }
      return list;
    }
    
    /**
     * Suggests values per field. Client uuids are the keys of the repository's complete data map,
     * while mounted-volume suggestions are volume names run through quotizeListElements rather
     * than volume uuids. The trailing throw is reached only if a constant has no case.
     */
    public Collection<String> getValueSuggestions(
        TokenId operator, ClientRepository clientRepository, VolumeResolver volumeResolver) {
      switch (this) {
        case CLIENT_UUID:
          return clientRepository.getCompleteDataMap().keySet();
        case HOSTNAME:
          return clientRepository.getHostnames();
        case MOUNTED_VOLUME:
          return StringUtil.quotizeListElements(volumeResolver.getVolumeNames());
        case MOUNT_POINT:
          return clientRepository.getMountPoints();
      }
      throw new IllegalStateException("Unsupported client parameter: " + this);
    }
    
    /**
     * Case-insensitive lookup, so "HostName" resolves to HOSTNAME; a null, empty or unknown image
     * yields null rather than an exception.
     */
    @Nullable
    public static Parameter parseImageIgnoreCase(String image) {
      if (Strings.isNullOrEmpty(image)) {
        return null;
      }
      
      for (Parameter p : Parameter.values()) {
        if (p.getImage().equalsIgnoreCase(image)) {
          return p;
        }
      }
      return null;
    }
    
    /**
     * Images in declaration order: clientUuid, hostname, mountedVolume, mountPoint.
     */
    public static List<String> getListOfImages() {
      Parameter[] parameters = values();
      List<String> list = new ArrayList<>(parameters.length);
      for (Parameter p : parameters) {
        list.add(p.getImage());
      }
      return list;
    }
  }
  
  private Parameter parameter;
  private boolean isNegated;
  /**
   * Kept in the parser's form, which is what Evaluator.evaluate receives.
   */
  private Parser.Operator operator;
  private String value;
  /**
   * Used in evaluate to turn a mounted volume uuid into its name for a second match attempt.
   */
  private VolumeResolver volumeResolver;
  
  /**
   * Throws QueryParseException when the preconditions fail or the parameter or operator is not
   * supported, so an object is only built from a block that passed every check. Errors carry the
   * begin column of the offending token.
   */
  public ClientCondition(Parser.ConditionBlock formula, ClientRepository clientRepo,
      VolumeResolver volumeResolver) throws QueryParseException {
    this.volumeResolver = volumeResolver;
    
    ConditionUtil.checkPreconditions(formula);
    ClientParseErrorConverter errorConverter =
        new ClientParseErrorConverter(clientRepo, volumeResolver);
    
    errorConverter.throwExceptionIfParameterIsNotSupported(formula.getParameter().getImage(),
        formula.getParameter().getCoordinates().getBeginColumn());
    
    this.parameter = Parameter.parseImageIgnoreCase(formula.getParameter().getImage());
    // Negation is taken from the block as a whole and passed to Evaluator separately from the
    // operator.
    this.isNegated = formula.isEffectivelyNegated();
    
    // The TokenId form is needed only for the support check against the parameter's operator list;
    // the stored operator stays in parser form.
    TokenId operatorId =
        TokenId.convertOperatorToTokenId(formula.getOperator().getOperator());
    
    errorConverter.throwExceptionIfOperatorIsNotSupported(
        formula.getParameter().getImage(),
        formula.getOperator().getImage(), operatorId,
        formula.getOperator().getCoordinates().getBeginColumn());
    
    this.operator = formula.getOperator().getOperator();
    
    this.value = ConditionUtil.extractValue(formula.getValue());
  }
  
  @Override
  public boolean evaluate(Client element) {
    if (element == null) {
      return false;
    }
    
    switch (parameter) {
      case CLIENT_UUID: {
        return Evaluator.evaluate(element.getClientUuid(), isNegated, operator, value);
      }
      
      case HOSTNAME: {
        return Evaluator.evaluate(element.getHostname(), isNegated, operator, value);
      }
      
      // Matches if any mounted volume matches, first by its uuid and, failing that, by its
      // resolved name. For example, value "data" matches a client mounting uuid u1 that resolves
      // to "data". A null list is compared as an empty string, so the outcome follows Evaluator's
      // handling of "". An empty list returns false whatever the operator or negation.
      case MOUNTED_VOLUME: {
        if (element.getMountedVolumeUuidList() == null) {
          // Client does not have any mounted volumes, so let's evaluate on an empty string.
          return Evaluator.evaluate("", isNegated, operator, value);
        }
        
        for (String uuid : element.getMountedVolumeUuidList()) {
          boolean result = Evaluator.evaluate(uuid, isNegated, operator, value);
          
          if (!result) {
            // If not matching by uuid, then try to match by volume name.
            result = Evaluator.evaluate(volumeResolver.getVolumeName(uuid), isNegated, operator, value);
          }
          
          if (result) {
            return true;
          }
        }
        return false;
      }
      
      case MOUNT_POINT:
        return Evaluator.evaluate(element.getMountPoint(), isNegated, operator, value);
    }
    // Reached only if a Parameter constant has no case above.
    throw new IllegalStateException("Unknown client filter parameter: " + parameter);
  }
  
}
