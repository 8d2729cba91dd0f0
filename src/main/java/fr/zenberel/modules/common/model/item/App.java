/*
 * Every constructor sets the type to APP; the id and an optional network link can be given when
 * the item is built.
 */
package fr.zenberel.modules.common.model.item;

/**
 * Another app of the CMS, opened through the app switcher, optionally on a link inside it.
 */
public class App extends BaseItem
{
  private Network network;

  public App()
  {
    setType(DynamicType.APP);
  }

  public App(long id)
  {
    // The constructors chain down to the no-argument one, so the type is always set first.
    this();
    this.id = id;
  }

  public App(long id, Network network)
  {
    this(id);
    this.network = network;
  }

  public Network getNetwork()
  {
    return network;
  }
}
