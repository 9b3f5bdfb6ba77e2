/*
 * Turns one parsed filter condition (parameter, operator, value) into a predicate over Quota
 * objects. The constructor runs the parameter and operator through QuotaParseErrorConverter checks
 * and then stores the parameter, the effective negation, the operator and the extracted value.
 * evaluate switches on the stored parameter, derives a string from the quota's entity and hands it
 * to Evaluator together with those stored fields. The nested Parameter enum holds the query
 * images, the operators each one allows, and completion suggestions drawn from a QuotaRepository
 * and the volume and tenant resolvers. Effective ids such as "USER-t1-u1" are built by
 * createEffectiveQuotaId and are shared by evaluation and suggestions.
 */
package com.peldavik.ui.webconsole.client.ui.quotas.filter;

import com.google.common.base.Strings;
import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Condition;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ConditionUtil;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Evaluator;
import com.peldavik.ui.webconsole.shared.StringUtil;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.webconsole.parser.filter.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class QuotaCondition implements Condition<Quota> {
  /**
   * Each constant pairs the image typed in a query with the operators it accepts; EFFECTIVE_ID,
   * unlike the other two, does not accept IN.
   */
  public enum Parameter {
    EFFECTIVE_ID("identifier", Arrays.asList(TokenId.EQUALS_OPERATOR,
        TokenId.NOT_EQUALS_OPERATOR)),
    TYPE("type", Arrays.asList(TokenId.EQUALS_OPERATOR,
        TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    TARGET_NAME("targetName", Arrays.asList(TokenId.EQUALS_OPERATOR,
        TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR));

    private String image;
    private List<TokenId> supportedOperators;

    Parameter(String image, List<TokenId> supportedOperators) {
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
     * Returns the operators' TokenId descriptions in the same order as the list given to the
     * constructor.
     */
    public List<String> getListOfSupportedOperatorImages() {
      List<String> list = new ArrayList<>();
      for (TokenId tokenId : getSupportedOperators()) {
        list.add(tokenId.getDescription());
      }
      return list;
    }

    /**
     * The operator argument is not consulted. EFFECTIVE_ID returns a List with one entry per
     * non-null quota whose entity yields an id, so duplicates stay. TYPE returns quoted names of
     * every entity type except SYSTEM and EXTERNAL_STORAGE. TARGET_NAME returns a Set, so quotas
     * that resolve to the same name give a single suggestion.
     */
    public Collection<String> getValueSuggestions(TokenId operator,
        QuotaRepository quotas, VolumeResolver volumeResolver, TenantResolver tenantResolver) {
      switch (this) {
        case EFFECTIVE_ID: {
          List<String> result = new ArrayList<>();
          for (Quota quota : quotas.getData()) {
            if (quota == null) {
              continue;
            }
            String identifier = extractEffectiveQuotaId(quota.getEntity());
            if (identifier == null) {
              continue;
            }
            result.add(identifier);
          }
          return result;
        }
        case TYPE: {
          List<String> result = new ArrayList<>();
          for (ConsumingEntity.Type type : ConsumingEntity.Type.values()) {
            if (type == ConsumingEntity.Type.SYSTEM ||
                type == ConsumingEntity.Type.EXTERNAL_STORAGE) {
              continue;
            }
            result.add(StringUtil.quote(type.name()));
          }
          return result;
        }
        case TARGET_NAME: {
          Set<String> result = new HashSet<>();
          for (String id : quotas.getQuotaIdentifiers()) {
            // try to map id to a human-readable target name.
            String targetName = tenantResolver.getTenantName(id);
            // A tenant name takes precedence over a volume name; an id that neither resolver maps
            // is offered as the quoted raw id.
            if (targetName == null) {
              targetName = volumeResolver.getVolumeName(id);
            }
            if (targetName == null) {
              result.add(StringUtil.quote(id));
            } else {
              result.add(StringUtil.quote(targetName));
            }
          }
          return result;
        }
        default:
          throw new IllegalStateException(
              "Unsupported quota parameter: " + this);
      }
    }

    /**
     * Returns null for null, empty or unknown text; the comparison ignores case, so "TargetName"
     * resolves to TARGET_NAME.
     */
    @Nullable public static Parameter parseImageIgnoreCase (String text) {
      if (Strings.isNullOrEmpty(text)) return null;

      for (Parameter param : Parameter.values()) {
        if (param.getImage().equalsIgnoreCase(text)) {
          return param;
        }
      }

      return null;
    }

    public static List<String> getListOfImages() {
      Parameter [] params = Parameter.values();
      List<String> result = new ArrayList<>(params.length);
      for (Parameter p : params) {
        result.add(p.getImage());
      }
      return result;
    }
  }

  private Parameter parameter;
  private boolean isNegated;
  private Parser.Operator operator;
  private String value;

  private VolumeResolver volumeResolver;
  private TenantResolver tenantResolver;

  public QuotaCondition(Parser.ConditionBlock condition, QuotaRepository quotas,
      VolumeResolver volumeResolver, TenantResolver tenantResolver) throws QueryParseException {
    this.volumeResolver = volumeResolver;
    this.tenantResolver = tenantResolver;

    // Must run before any getter on the block below is used.
    ConditionUtil.checkPreconditions(condition);

    QuotaParseErrorConverter errorConverter = new QuotaParseErrorConverter(quotas, volumeResolver, tenantResolver);

    errorConverter.throwExceptionIfParameterIsNotSupported(
        condition.getParameter().getImage(),
        condition.getParameter().getCoordinates().getBeginColumn());
    // evaluate switches on this field, so it has to be non-null by the time a quota is tested.
    parameter = Parameter.parseImageIgnoreCase(condition.getParameter().getImage());

    isNegated = condition.isEffectivelyNegated();

    TokenId operatorToken = TokenId.convertOperatorToTokenId(
        condition.getOperator().getOperator());
    errorConverter.throwExceptionIfOperatorIsNotSupported(
        condition.getParameter().getImage(),
        condition.getOperator().getImage(),
        operatorToken,
        condition.getOperator().getCoordinates().getBeginColumn());
    // Only the Parser.Operator form is stored for Evaluator; the TokenId conversion above serves
    // just the support check.
    operator = condition.getOperator().getOperator();

    value = ConditionUtil.extractValue(condition.getValue());
  }

  @Override
  public boolean evaluate(Quota quota) {
    // A null quota never matches, not even under a negated condition.
    if (quota == null) {
      return false;
    }

    switch (parameter) {
      case EFFECTIVE_ID: {
        // For entity types with no effective id this passes null to Evaluator; a missing entity or
        // type passes "-".
        return Evaluator.evaluate(
            extractEffectiveQuotaId(quota.getEntity()),
            isNegated, operator, value);
      }
      case TYPE: {
        // A missing entity or entity type is compared as the empty string rather than skipped.
        if (quota.getEntity() == null || quota.getEntity().getEntityType() == null) {
          return Evaluator.evaluate("", isNegated, operator, value);
        } else {
          return Evaluator.evaluate(quota.getEntity().getEntityType().name(),
              isNegated, operator, value);
        }
      }
      case TARGET_NAME: {
        if (quota.getEntity() == null || quota.getEntity().getEntityType() == null) {
          return Evaluator.evaluate("", isNegated, operator, value);
        } else {
          String id = quota.getEntity().getIdentifier();
          // The raw identifier is tried first. Only VOLUME and TENANT also consult the resolved
          // name (either may match, or for a negated condition both must). Other types match on
          // the raw id alone.
          boolean result = Evaluator.evaluate(id, isNegated, operator, value);
          switch (quota.getEntity().getEntityType()) {
            case VOLUME:
              // Worked example: a VOLUME with id "v1" whose name is "data", tested against
              // targetName = "data". The raw id fails (result false equals isNegated false), so
              // the volume name is tested and matches.
              if (result == isNegated) {
                result = Evaluator.evaluate(
                    volumeResolver.getVolumeName(id), isNegated, operator, value);
              }
              break;
            case TENANT:
              if (result == isNegated) {
                result = Evaluator.evaluate(
                    tenantResolver.getTenantName(id), isNegated, operator, value);
              }
              break;
          }
          return result;
        }
      }
      default:
        throw new IllegalStateException(
            "Unknown service filter parameter: " + parameter);
    }
  }

  /**
   * Nulls become empty strings, and the second part is appended only when it is non-empty: (null,
   * null, null) gives "-", ("VOLUME", "v1", null) gives "VOLUME-v1", and ("USER", "t1", "u1")
   * gives "USER-t1-u1".
   */
  public static String createEffectiveQuotaId(String type, String parameter0, @Nullable String parameter1) {
    return (type == null ? "" : type)
        + "-" + (parameter0 == null ? "" : parameter0)
        + (Strings.isNullOrEmpty(parameter1) ? "" : ("-"+parameter1));
  }

  /**
   * Returns "-" if the entity or its type is not set.
   * Returns null for entity types that have no effective id.
   */
  @Nullable private static String extractEffectiveQuotaId(
      ConsumingEntity entity) {
    if (entity == null || entity.getEntityType() == null) {
      return createEffectiveQuotaId(null, null, null);
    }
    // VOLUME and TENANT ids use the entity's own identifier, while GROUP and USER ids are prefixed
    // with the tenant id, so equal user names in different tenants stay distinct.
    switch (entity.getEntityType()) {
      case VOLUME:
      case TENANT:
        return createEffectiveQuotaId(entity.getEntityType().name(), entity.getIdentifier(), null);
      case GROUP:
      case USER:
        return createEffectiveQuotaId(entity.getEntityType().name(), entity.getTenantId(), entity.getIdentifier());
      default:
        return null;
    }
  }
}
