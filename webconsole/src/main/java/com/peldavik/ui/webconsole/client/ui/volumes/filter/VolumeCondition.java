/*
 * Turns one parsed condition of a volume filter query into a test over UiVolume rows. The nested
 * Parameter enum lists the filterable fields with their query names and allowed operators, and
 * supplies name lists and value suggestions for them. The constructor validates the parameter and
 * operator through VolumeParseErrorConverter, then keeps the parameter, the operator, the negation
 * flag and the extracted value. evaluate later uses those, together with the tenant and label
 * resolvers, to test each row.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.filter;

import com.google.common.base.Strings;
import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeRepository;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Condition;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ConditionUtil;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Evaluator;
import com.peldavik.ui.webconsole.client.ui.volumes.UiVolume;
import com.peldavik.ui.webconsole.shared.StringUtil;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.webconsole.parser.filter.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class VolumeCondition implements Condition<UiVolume> {

  /**
   * Each constant pairs the name used in queries, matched without regard to case, with the
   * operators it accepts; all seven constants accept equals, not-equals and in.
   */
  public enum Parameter {
    VOLUME_UUID("volumeUuid",
        Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    VOLUME_NAME("volumeName",
        Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    TENANT_UUID("tenantUuid",
        Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    TENANT_NAME("tenantName",
        Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    VOLUME_LABEL("volumeLabel",
        Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    TENANT_LABEL("tenantLabel",
        Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    BUCKET_NAME("bucketName",
        Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    ;

    private String image;
    private List<TokenId> supportedOperators;

    private Parameter(String image, List<TokenId> supportedOperators) {
      this.image = image;
      this.supportedOperators = supportedOperators;
    }

    public String getImage() {
      return this.image;
    }

    public List<TokenId> getSupportedOperators() {
      return this.supportedOperators;
    }

    /**
     * Builds a new list on each call, mapping every supported TokenId to its description in the
     * order the constant declares them.
     */
    public List<String> getListOfSupportedOperatorImages() {
      List<String> images = new ArrayList<>();

      for (TokenId id : getSupportedOperators()) {
        images.add(id.getDescription());
      }

      return images;
    }

    /**
     * Picks the suggestion source by the constant; lists of names and labels go through
     * StringUtil.quotizeListElements, while UUID and tenant id lists are returned as the
     * repositories give them.
     */
    public Collection<String> getValueSuggestions(TokenId operator, TenantResolver tenantResolver, VolumeRepository volumeRepository, LabelResolver labelResolver) {
      switch (this) {
        case VOLUME_UUID:
          return volumeRepository.getVolumeUuids();
        case VOLUME_NAME:
          return StringUtil.quotizeListElements(volumeRepository.getVolumeNames());
        case TENANT_UUID:
          return tenantResolver.getTenantIds();
        case TENANT_NAME:
          return StringUtil.quotizeListElements(tenantResolver.getTenantNames());
        case VOLUME_LABEL:
          return StringUtil.quotizeListElements(labelResolver.getVolumeLabelNames());
        case TENANT_LABEL:
          return StringUtil.quotizeListElements(labelResolver.getTenantLabelNames());
        case BUCKET_NAME:
          return StringUtil.quotizeListElements(volumeRepository.getBucketNames());
      }

      // Reached only if a constant is added without a matching case above, since the switch has no
      // default.
      throw new IllegalStateException("Unsupported parameter: " + this);
    }

    /**
     * Compares against each constant's image ignoring case, so "VOLUMENAME" and "volumename" both
     * give VOLUME_NAME; null, empty or unknown input gives null rather than an exception.
     */
    public static @Nullable Parameter parseImageIgnoreCase(String image) {
      if (Strings.isNullOrEmpty(image)) {
        return null;
      }

      for (Parameter parameter : Parameter.values()) {
        if (parameter.getImage().equalsIgnoreCase(image)) {
          return parameter;
        }
      }

      return null;
    }

    /**
     * Collects the images in declaration order into a list sized to the number of constants.
     */
    public static List<String> getListOfImages() {
      Parameter[] parameters = Parameter.values();

      List<String> images = new ArrayList<>(parameters.length);
      for (Parameter parameter : parameters) {
        images.add(parameter.getImage());
      }

      return images;
    }
  }

  /**
   * The resolvers are kept for evaluate, because tenant names and labels are looked up each time a
   * row is tested, not when the condition is parsed.
   */
  private TenantResolver tenantRepository;
  private LabelResolver labelRepository;
  private Parameter parameter;
  private Parser.Operator operator;
  /**
   * Set from isEffectivelyNegated and passed to every Evaluator call together with the operator
   * and value.
   */
  private boolean isNegated;
  private String value;


  public VolumeCondition(Parser.ConditionBlock parsedCondition, TenantResolver tenantRepository, VolumeRepository volumeRepository, LabelResolver labelRepository) throws QueryParseException {
    this.tenantRepository = tenantRepository;
    this.labelRepository = labelRepository;

    // Checked first, before the parameter, operator and value of parsedCondition are read.
    ConditionUtil.checkPreconditions(parsedCondition);

    VolumeParseErrorConverter errorConverter = new VolumeParseErrorConverter(tenantRepository, volumeRepository, labelRepository);

    // Validation runs before parseImageIgnoreCase, which would return null for an unknown image;
    // the begin column gives the converter the parameter's position in the query.
    errorConverter.throwExceptionIfParameterIsNotSupported(parsedCondition.getParameter().getImage(), parsedCondition.getParameter().getCoordinates().getBeginColumn());
    this.parameter = Parameter.parseImageIgnoreCase(parsedCondition.getParameter().getImage());
    this.isNegated = parsedCondition.isEffectivelyNegated();

    // The TokenId form is used only for the support check; the field keeps the Parser.Operator
    // form that Evaluator takes.
    TokenId operatorToken = TokenId.convertOperatorToTokenId(parsedCondition.getOperator().getOperator());
    errorConverter.throwExceptionIfOperatorIsNotSupported(parsedCondition.getParameter().getImage(), 
        parsedCondition.getOperator().getImage(), operatorToken, parsedCondition.getOperator().getCoordinates().getBeginColumn());
    this.operator = parsedCondition.getOperator().getOperator();

    this.value = ConditionUtil.extractValue(parsedCondition.getValue());
  }

  public Parameter getParameter() {
    return parameter;
  }

  public Parser.Operator getOperator() {
    return operator;
  }

  @Override
  public boolean evaluate(UiVolume uiVolume) {
    if (uiVolume == null) {
      return false;
    }

    // Placeholder rows are matched only on tenant fields, read from uiVolume itself rather than
    // from a VolumeDescriptor; any volume or bucket parameter gives false whatever the negation,
    // so volumeName != x does not match a placeholder.
    if (uiVolume.isPlaceholder()) {
      switch (parameter) {
      case TENANT_UUID:
        return Evaluator.evaluate(uiVolume.getTenantId(), isNegated, operator, value);
      case TENANT_NAME:
        return Evaluator.evaluate(tenantRepository.getTenantName(uiVolume.getTenantId()), isNegated, operator, value);
      case TENANT_LABEL:
        Collection<Label> tenantLabels = labelRepository.getLabelsByEntityId(uiVolume.getTenantId());
        return matchesLabelName(tenantLabels, isNegated, operator, value);
      default:
        return false;
      }
    }

    // Regular rows read their fields from the descriptor; tenant names and labels are resolved on
    // each call through the resolvers.
    VolumeDescriptor volume = uiVolume.getVolume();
    switch (parameter) {
    case VOLUME_UUID:
      return Evaluator.evaluate(volume.getUuid(), isNegated, operator, value);
    case VOLUME_NAME:
      return Evaluator.evaluate(volume.getVolumeName(), isNegated, operator, value);
    case TENANT_UUID:
      return Evaluator.evaluate(volume.getTenantId(), isNegated, operator, value);
    case TENANT_NAME:
      return Evaluator.evaluate(tenantRepository.getTenantName(volume.getTenantId()), isNegated, operator, value);
    case VOLUME_LABEL:
      // Volume labels are looked up by the volume UUID and tenant labels by the tenant id, both in
      // the same label resolver.
      Collection<Label> volumeLabels = labelRepository.getLabelsByEntityId(volume.getUuid());
      return matchesLabelName(volumeLabels, isNegated, operator, value);
    case TENANT_LABEL:
      Collection<Label> tenantLabels = labelRepository.getLabelsByEntityId(volume.getTenantId());
      return matchesLabelName(tenantLabels, isNegated, operator, value);
    case BUCKET_NAME:
      // An empty bucket list evaluates to an empty bucket name.
      if (volume.getBucketNames() == null || volume.getBucketNames().isEmpty()) {
        return Evaluator.evaluate("", isNegated, operator, value);
      }

      // The volume is filtered in if any of its buckets is filtered in
      for (String bucketName : volume.getBucketNames()) {
        if (Evaluator.evaluate(bucketName, isNegated, operator, value)) {
          return true;
        }
      }

      return false;
    }

    // Reached only when a constant has no case in the switch above.
    throw new IllegalStateException("Unknown volume filter parameter: " + parameter);
  }

  /**
   * Shared by VOLUME_LABEL and TENANT_LABEL in both branches of evaluate and compares label names
   * only; for labels prod and db with volumeLabel = db, prod fails, db matches, and the method
   * returns true.
   */
  private static boolean matchesLabelName(Collection<Label> labels, boolean isNegated, Parser.Operator operator, String value) {
    // Without labels, the condition is evaluated against an empty string so
    // that operator and negation are still taken into account.
    if (labels == null || labels.isEmpty()) {
      return Evaluator.evaluate("", isNegated, operator, value);
    }

    // The volume is filtered in if any of its labels is filtered in.
    for (Label label : labels) {
      if (Evaluator.evaluate(label.getName(), isNegated, operator, value)) {
        return true;
      }
    }

    return false;
  }
}
