/*
 * Builds one device filter condition from a parsed condition block and tests device descriptors
 * against it. The constructor checks the block's parameter and operator through
 * DeviceParseErrorConverter, then stores the resolved Parameter, the operator, the negation flag
 * and the extracted value. evaluate switches on that Parameter to pick a descriptor field and
 * passes it, with the stored operator, negation and value, to Evaluator. Parameter also lists the
 * operators each keyword accepts and builds value suggestions, some from enums and some from a
 * DeviceRepository. DeviceInfoType lists the boolean device states that the "device" keyword can
 * test.
 */
package com.peldavik.ui.webconsole.client.ui.devices.filter;

import com.google.common.base.Strings;
import com.peldavik.ui.webconsole.client.data.DeviceRepository;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Condition;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ConditionUtil;
import com.peldavik.ui.webconsole.client.parser.filter.tree.Evaluator;
import com.peldavik.ui.webconsole.shared.StringUtil;
import com.peldavik.ui.webconsole.shared.devices.DeviceContent;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.webconsole.parser.filter.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * All four fields are set in the constructor; evaluate reassigns value only in the USAGE branch,
 * where it trims it.
 */
public class DeviceCondition implements Condition<DeviceDescriptor> {
  private Parameter parameter;
  private Parser.Operator operator;
  /**
   * Taken from block.isEffectivelyNegated() and passed unchanged to every Evaluator call, so
   * negation is applied inside Evaluator rather than here.
   */
  private boolean isNegated;
  private String value;

  /**
   * Each name is the query text, matched case-insensitively in evaluate. associatedOperator limits
   * which names are suggested after each operator: for example, "errors" is offered only after the
   * has operator and "mounted" only after the is operator.
   */
  public enum DeviceInfoType {
    // clang-format off
    EMPTY("empty", TokenId.IS_OPERATOR),
    AVAILABLE("available", TokenId.IS_OPERATOR),
    ERRORS("errors", TokenId.HAS_OPERATOR),
    SMART_ERRORS("smart errors", TokenId.HAS_OPERATOR),
    FILE_ERRORS("file errors", TokenId.HAS_OPERATOR),
    FORMATTED("formatted", TokenId.IS_OPERATOR),
    MOUNTED("mounted", TokenId.IS_OPERATOR);
    // clang-format on

    private String name;
    private TokenId associatedOperator;

    private DeviceInfoType(String name, TokenId associatedOperator) {
      this.name = name;
      this.associatedOperator = associatedOperator;
    }

    public String getName() {
      return name;
    }

    public TokenId getAssociatedOperator() {
      return associatedOperator;
    }
  }

  /**
   * image is the keyword typed in a query. supportedOperators lists the TokenIds the constructor
   * accepts for that keyword: USAGE and USED_CAPACITY take comparisons but not in, and DEVICE_INFO
   * takes only has and is.
   */
  public enum Parameter {
    // clang-format off
    ID("id", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    MODE("mode", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    HOSTNAME("hostname", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    DEVICE_TYPE("deviceType", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    MEDIA_TYPE("mediaType", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    USAGE("usage", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.GREATER_THAN_OPERATOR,
        TokenId.GREATER_THAN_OR_EQUALS_OPERATOR, TokenId.LESS_THAN_OPERATOR, TokenId.LESS_THAN_OR_EQUALS_OPERATOR)),
    USED_CAPACITY("usedCapacity", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.GREATER_THAN_OPERATOR,
        TokenId.GREATER_THAN_OR_EQUALS_OPERATOR, TokenId.LESS_THAN_OPERATOR, TokenId.LESS_THAN_OR_EQUALS_OPERATOR)),
    TAG("tag", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    DEVICE_INFO("device", Arrays.asList(TokenId.HAS_OPERATOR, TokenId.IS_OPERATOR)),
    MODEL("deviceModel", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR)),
    SERIAL("serialNumber", Arrays.asList(TokenId.EQUALS_OPERATOR, TokenId.NOT_EQUALS_OPERATOR, TokenId.IN_OPERATOR));
    // clang-format on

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
     * Builds a new list on each call, holding the TokenId descriptions in the same order as
     * supportedOperators.
     */
    public List<String> getListOfSupportedOperatorImages() {
      List<String> supportedOperatorImages = new ArrayList<String>();
      for (TokenId supportedOperator : getSupportedOperators()) {
        supportedOperatorImages.add(supportedOperator.getDescription());
      }
      return supportedOperatorImages;
    }

    /**
     * Enum-backed parameters return the quoted, upper-cased names of every constant.
     * Repository-backed parameters return the repository's collections. USAGE and USED_CAPACITY
     * offer nothing because they take free numeric values. DEVICE_INFO keeps only the info types
     * whose associated operator equals operatorId; with IS_OPERATOR that gives quoted "empty",
     * "available", "formatted" and "mounted".
     */
    public Collection<String> getValueSuggestions(TokenId operatorId, DeviceRepository repository) {
      switch (this) {
        case ID:
          // ID suggestions are the keys of the repository's ungrouped (NONE) data map.
          return repository.getCompleteDataMap(DeviceDescriptor.DeviceGroupType.NONE).keySet();
        case MODE:
          List<String> allDeviceModes = new ArrayList<String>();
          for (DeviceDescriptor.DeviceStatus deviceStatus : DeviceDescriptor.DeviceStatus.values()) {
            allDeviceModes.add(StringUtil.quote(deviceStatus.getName().toUpperCase()));
          }
          return allDeviceModes;
        case HOSTNAME:
          // Hostname suggestions are the group ids of the SERVER grouping.
          return repository.getGroupIds(DeviceDescriptor.DeviceGroupType.SERVER);
        case DEVICE_TYPE:
          List<String> allDeviceTypes = new ArrayList<String>();
          for (DeviceContent.ContentType deviceType : DeviceContent.ContentType.values()) {
            allDeviceTypes.add(StringUtil.quote(deviceType.getName().toUpperCase()));
          }
          return allDeviceTypes;
        case MEDIA_TYPE:
          List<String> allHardwareTypes = new ArrayList<String>();
          for (DeviceDescriptor.DeviceHardwareType hardwareType : DeviceDescriptor.DeviceHardwareType.values()) {
            allHardwareTypes.add(StringUtil.quote(hardwareType.getName().toUpperCase()));
          }
          return allHardwareTypes;
        case TAG:
          return repository.getPredefinedTagSet();
        case USAGE:
        case USED_CAPACITY:
          return Collections.emptyList();
        case DEVICE_INFO:
          List<String> allDeviceTypesStringList = new ArrayList<String>();
          for (DeviceInfoType deviceType : DeviceInfoType.values()) {
            if (deviceType.getAssociatedOperator() == operatorId) {
              allDeviceTypesStringList.add(StringUtil.quote(deviceType.getName()));
            }
          }
          return allDeviceTypesStringList;
        case MODEL:
          // Models are quoted element by element, while serial numbers below are returned
          // unquoted.
          return StringUtil.quotizeListElements(repository.getDeviceModels());
        case SERIAL:
          return repository.getDeviceSerialNumbers();
        default:
          // Reached only by a Parameter constant that has no case above.
          throw new IllegalStateException("Unsupported parameter: " + this);
      }
    }

    /**
     * Returns null for a null or empty image, or for one that matches no keyword. Matching is
     * whole-string and ignores case, so "HOSTNAME" gives HOSTNAME, while "device" gives
     * DEVICE_INFO and not DEVICE_TYPE.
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
     * Images come back in enum declaration order, in a list sized to the number of constants.
     */
    public static List<String> getListOfImages() {
      Parameter[] parameters = Parameter.values();
      List<String> images = new ArrayList<>(parameters.length);
      for (Parameter p : parameters) {
        images.add(p.getImage());
      }
      return images;
    }
  }

  /**
   * The parameter check runs before parseImageIgnoreCase, which itself returns null for an unknown
   * image. Both checks receive the raw token image and its begin column, so a QueryParseException
   * can point at the offending position in the query.
   */
  public DeviceCondition(Parser.ConditionBlock block, DeviceRepository repository)
      throws QueryParseException {
    ConditionUtil.checkPreconditions(block);
    DeviceParseErrorConverter deviceParseErrorConverter = new DeviceParseErrorConverter(repository);
    deviceParseErrorConverter.throwExceptionIfParameterIsNotSupported(
        block.getParameter().getImage(), block.getParameter().getCoordinates().getBeginColumn());
    parameter = Parameter.parseImageIgnoreCase(block.getParameter().getImage());
    isNegated = block.isEffectivelyNegated();
    // The operator is converted to a TokenId because supported operators are stored as TokenIds.
    TokenId tokenId = TokenId.convertOperatorToTokenId(block.getOperator().getOperator());
    deviceParseErrorConverter.throwExceptionIfOperatorIsNotSupported(block.getParameter().getImage(),
        block.getOperator().getImage(),
        tokenId,
        block.getOperator().getCoordinates().getBeginColumn());
    operator = block.getOperator().getOperator();
    value = ConditionUtil.extractValue(block.getValue());
  }

  public Parameter getParameter() {
    return parameter;
  }

  public Parser.Operator getOperator() {
    return operator;
  }

  /**
   * A null descriptor gives false regardless of negation.
   */
  @Override
  public boolean evaluate(DeviceDescriptor deviceDescriptor) {
    if (deviceDescriptor == null) {
      return false;
    }

    switch (parameter) {
      case ID:
        return Evaluator.evaluate(deviceDescriptor.getDeviceId(), isNegated, operator, value);
      case MODE:
        return Evaluator.evaluate(deviceDescriptor.getStatus().name(), isNegated, operator, value);
      case HOSTNAME:
        return Evaluator.evaluate(deviceDescriptor.getHostname(), isNegated, operator, value);
      case DEVICE_TYPE:
        // A device with no content is compared as an empty string, so a not-equals or negated
        // condition can still match it.
        if (deviceDescriptor.getDeviceContentList() == null
            || deviceDescriptor.getDeviceContentList().isEmpty()) {
          return Evaluator.evaluate("", isNegated, operator, value);
        }
        // One matching content entry is enough. With contents A and B, the query deviceType != A
        // matches because B passes.
        for (DeviceContent deviceContent : deviceDescriptor.getDeviceContentList()) {
          if (Evaluator.evaluate(deviceContent.getContentType().getName(),
              isNegated,
              operator,
              value)) {
            return true;
          }
        }
        return false;
      case MEDIA_TYPE:
        return Evaluator.evaluate(deviceDescriptor.getDeviceType().getName(),
            isNegated,
            operator,
            value);
      // The value's form decides what is compared. A percentage is compared with the usage ratio
      // times 100, a byte size with used bytes, and anything else with the raw ratio.
      case USAGE:
        // the value may be a percentage, a byte size or a plain ratio
        value = value.trim();
        // Example: used 50 and total 200 give a ratio of 0.25, scaled to 25, which is compared
        // with String.valueOf of the parsed percentage.
        Double doubleVal = Evaluator.valueOfPercentage(value);
        if (doubleVal != null) {
          // A zero total or an empty device counts as 0 usage, which also avoids dividing by zero.
          double usage = deviceDescriptor.getTotalSpaceInBytes() == 0 || deviceDescriptor.isEmpty()
              ? 0
              : (double) deviceDescriptor.getUsedSpaceInBytes()
                  / deviceDescriptor.getTotalSpaceInBytes();
          return Evaluator.evaluate(usage * 100, isNegated, operator, String.valueOf(doubleVal));
        }
        Long longVal = Evaluator.valueOfBytes(value);
        if (longVal != null) {
          // For byte sizes an empty device counts as 0 used bytes; otherwise the descriptor's used
          // bytes are compared with the parsed size.
          return Evaluator.evaluate(deviceDescriptor.isEmpty() ? 0 : deviceDescriptor.getUsedSpaceInBytes(),
              isNegated, operator, String.valueOf(longVal));
        }
        // The fallback compares the unscaled ratio, so 0.25 usage is tested against a value such
        // as "0.3".
        double usage = deviceDescriptor.getTotalSpaceInBytes() == 0 || deviceDescriptor.isEmpty()
            ? 0
            : (double) deviceDescriptor.getUsedSpaceInBytes()
                / deviceDescriptor.getTotalSpaceInBytes();
        return Evaluator.evaluate(usage, isNegated, operator, value);
      case USED_CAPACITY:
        // Unlike USAGE, this branch ignores isEmpty and always uses the raw used bytes. A value
        // that does not parse as a byte size is passed to Evaluator as null.
        longVal = Evaluator.valueOfBytes(value);
        return Evaluator.evaluate(deviceDescriptor.getUsedSpaceInBytes(),
            isNegated,
            operator,
            longVal == null ? null : String.valueOf(longVal));
      case TAG:
        // A null tag list is compared as an empty string. A non-null empty list skips the loop and
        // gives false, even when negated.
        if (null == deviceDescriptor.getDeviceTagList()) {
          return Evaluator.evaluate("", isNegated, operator, value);
        }
        // As with device types, a single matching tag makes the whole condition true.
        for (String deviceTag : deviceDescriptor.getDeviceTagList()) {
          if (Evaluator.evaluate(deviceTag, isNegated, operator, value)) {
            return true;
          }
        }
        return false;
      case DEVICE_INFO:
        // The loop keeps the last match, but the names are distinct, so at most one type matches.
        // An unrecognised value ends at the return false below, whatever the negation.
        DeviceInfoType matchingType = null;
        for (DeviceInfoType infoType : DeviceInfoType.values()) {
          if (infoType.getName().equalsIgnoreCase(value)) {
            matchingType = infoType;
          }
        }
        if (matchingType != null) {
          switch (matchingType) {
            case EMPTY:
              return Evaluator.evaluate(deviceDescriptor.isEmpty(), isNegated, operator, true);
            case AVAILABLE:
              return Evaluator.evaluate(deviceDescriptor.isAvailable(), isNegated, operator, true);
            case ERRORS:
              // "errors" counts CRC, IO and SMART errors together.
              boolean hasErrors =
                  deviceDescriptor.hasCrcError()
                      || deviceDescriptor.hasIOError()
                      ||deviceDescriptor.hasSmartError();
              return Evaluator.evaluate(hasErrors, isNegated, operator, true);
            case SMART_ERRORS:
              return Evaluator.evaluate(deviceDescriptor.hasSmartError(), isNegated, operator, true);
            case FILE_ERRORS:
              // "file errors" covers CRC and IO errors.
              boolean hasFileErrors = deviceDescriptor.hasCrcError() || deviceDescriptor.hasIOError();
              return Evaluator.evaluate(hasFileErrors, isNegated, operator, true);
            case FORMATTED:
              // "formatted" is the inverse of isUnformattedDevice.
              return Evaluator.evaluate(!deviceDescriptor.isUnformattedDevice(),
                  isNegated,
                  operator,
                  true);
            case MOUNTED:
              // A missing mount state counts as mounted.
              DeviceDescriptor.MountState trgMountState = deviceDescriptor.getMountState();
              return Evaluator.evaluate(
                  trgMountState == null || trgMountState == DeviceDescriptor.MountState.MOUNTED,
                  isNegated,
                  operator,
                  true);
            default:
              break;
          }
        }
        return false;
      case MODEL:
        return Evaluator.evaluate(deviceDescriptor.getDeviceModel(), isNegated, operator, value);
      case SERIAL:
        return Evaluator.evaluate(deviceDescriptor.getDeviceSerialNumber(),
            isNegated,
            operator,
            value);
      default:
        throw new IllegalStateException("Unknown device filter parameter: " + parameter);
    }
  }
}
