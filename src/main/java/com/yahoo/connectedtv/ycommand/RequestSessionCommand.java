/*
 * Builds and parses the session request, which carries an instance id and, on a second attempt,
 * the pairing code. The number of tokens on the wire is what tells a request with a code from one
 * without.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * Asks the TV for a session: SESSION|REQUEST|instanceId|END, and with the code the TV shows,
 * SESSION|REQUEST|instanceId|code|END. The TV answers with a GrantedSessionCommand or an
 * ErrorCommand (401: not paired yet, the TV now shows a code; 403: wrong code).
 */
public class RequestSessionCommand extends AbstractSessionCommand
{
  private String instanceId;
  private String code;

  public RequestSessionCommand(final String instanceId)
  {
    this(instanceId, null);
  }

  public RequestSessionCommand(final String instanceId, final String code)
  {
    super("REQUEST");
    // A null id becomes empty, so toCommandString never writes the word null into the id field.
    this.instanceId = instanceId == null ? "" : instanceId;
    this.code = code;
  }

  public RequestSessionCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    if(pre.length > 3 && pre[1].equals("REQUEST"))
    {
      this.instanceId = pre[2];
      // The token array includes END, so SESSION|REQUEST|abc|END has four tokens and no code,
      // while SESSION|REQUEST|abc|1234|END has five and gives code 1234.
      this.code = pre.length > 4 ? pre[3] : null;
    }
    else
    {
      throw new CommandParseException("invalid session request");
    }
  }

  public String getInstanceId()
  {
    return instanceId;
  }

  /**
   * @return the pairing code, or null when none was sent
   */
  public String getCode()
  {
    return code;
  }

  @Override
  public String toCommandString()
  {
    // A null code drops the field and its separator, which gives the four-token form that the
    // parser reads back as having no code.
    return type + "|REQUEST|" + instanceId + "|" + (code == null ? "" : code + "|") + END;
  }
}
