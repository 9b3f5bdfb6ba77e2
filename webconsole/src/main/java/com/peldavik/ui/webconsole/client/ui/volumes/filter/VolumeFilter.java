/*
 * Parses a volume filter query into a tree of conditions, keys and actions, and tests UiVolume
 * rows against it. tokenize runs the generated Parser, wraps each token as a TokenEntity and
 * builds a VolumeCondition for each condition block, turning parse errors into
 * QueryParseException. parse feeds those entities to ParseTree.transformToTree, and
 * validateQueryAction reuses tokenize to check the query of a FilterAction without building a
 * tree.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.filter;

import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeRepository;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ParseTree;
import com.peldavik.ui.webconsole.client.parser.filter.tree.TokenEntity;
import com.peldavik.ui.webconsole.client.ui.volumes.UiVolume;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.webconsole.parser.filter.ParseException;
import com.peldavik.webconsole.parser.filter.Parser;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import java.util.ArrayList;
import java.util.List;

public class VolumeFilter {
  /**
   * Package-private root of the parsed query; test hands each row to it.
   */
  ParseTree<UiVolume> parseTree;

  private VolumeFilter(ParseTree<UiVolume> parseTree) {
    this.parseTree = parseTree;
  }

  public boolean test(UiVolume volumeWithTenant) {
    return parseTree.evaluate(volumeWithTenant);
  }

  /**
   * Returns the error instead of throwing it, and null means the query passed or was not checked.
   * FORCE_QUERY skips all checks, and an empty query is not tokenized. For PROMPT_QUERY the prompt
   * token's description is appended first, so the query is checked with that token at its end.
   */
  public static Exception validateQueryAction(
      FilterAction action, TenantResolver tenantRepository, VolumeRepository volumeRepository, LabelResolver labelResolver) {

    String filterQuery = action.getValue();

    if (action.getAction() == FilterAction.Action.FORCE_QUERY) {
      return null;
    }

    try {
      if (action.getAction() == FilterAction.Action.PROMPT_QUERY) {
        filterQuery = filterQuery.concat(TokenId.PROMPT.getDescription());
      }

      if (!filterQuery.isEmpty()) {
        tokenize(filterQuery, tenantRepository, volumeRepository, labelResolver);
      }
      return null;
    } catch (TokenMgrException | QueryParseException e) {
      return e;
    }
  }

  /**
   * Returns entities in query order. Only ParseException is converted through
   * VolumeParseErrorConverter, which gets the query for context; QueryParseException from a
   * VolumeCondition constructor and TokenMgrException pass through unchanged.
   */
  public static List<TokenEntity<UiVolume>> tokenize(String query,
      TenantResolver tenantRepository, VolumeRepository volumeRepository, LabelResolver labelResolver) throws QueryParseException, TokenMgrException {
    try {
      List<TokenEntity<UiVolume>> entities = new ArrayList<>();
      List<Parser.QueryToken> tokens = Parser.tokenize(query).getTokens();
      for (Parser.QueryToken token : tokens) {
        TokenEntity<UiVolume> e = convertToEntity(token, tenantRepository, volumeRepository, labelResolver);
        entities.add(e);
      }
      return entities;
    } catch (ParseException e) {
      VolumeParseErrorConverter converter = new VolumeParseErrorConverter(tenantRepository, volumeRepository, labelResolver);
      throw converter.convert(e, query);
    }
  }

  /**
   * Every condition is built during tokenize, so any error in a condition surfaces here before a
   * tree is built.
   */
  public static VolumeFilter parse(
      String query, TenantResolver tenantRepository, VolumeRepository volumeRepository, LabelResolver labelResolver)
          throws QueryParseException, TokenMgrException {
    return new VolumeFilter(
        ParseTree.transformToTree(
            tokenize(query, tenantRepository, volumeRepository, labelResolver)));
  }

  /**
   * Checks the key, then the condition block, then the action, and wraps the first one that is
   * set. A token with none of them raises IllegalArgumentException, which is outside the
   * QueryParseException path that callers catch.
   */
  private static TokenEntity<UiVolume> convertToEntity(
      Parser.QueryToken token, TenantResolver tenantRepository, VolumeRepository volumeRepository, LabelResolver labelResolver)
          throws QueryParseException {
    if (token.getKey() != null) {
      return new TokenEntity<>(token.getKey());
    } else if (token.getConditionBlock() != null) {
      return new TokenEntity<>(
          new VolumeCondition(
              token.getConditionBlock(), tenantRepository, volumeRepository, labelResolver));
    } else if (token.getAction() != null) {
      return new TokenEntity<>(token.getAction());
    }
    throw new IllegalArgumentException("Query token must be set");
  }
}
