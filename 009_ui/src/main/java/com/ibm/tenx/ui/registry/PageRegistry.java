package com.ibm.tenx.ui.registry;

import com.ibm.tenx.ui.page.Page;

/**
 * Maps string to Page Classes
 * 
 */
public class PageRegistry extends ComponentRegistry<Page> implements ApplicationRegistry
{
  private String _default;

  @Override
  public void register(String name, Class<? extends Page> c)
  {
    super.register(name, c);
    
    // the first registered page other than the Workbench becomes the default
    if(_default == null && !c.getName().equals("com.ibm.tenx.workbench.Workbench"))
    {
      // The default keeps the name as given; lookups lowercase it anyway.
      _default = name;
    }
  }
  
  public String getDefault()
  {
    return _default;
  }
}
