/*
 * Runs a client for a ranking server over a socket. start opens the connection and launches a
 * reader thread, and sendRequest writes a type-tagged request. The thread reads length-prefixed
 * replies and hands them to handleMessage, which fills GameCanvas fields and sets its eventCount
 * and eventIndex. The state field links the two sides: setState records the request type in
 * nextState, and after each five-digit header the reader switches to that state to read the body.
 * Each handled reply type stops the link, and a failed open or read sets event 5, as does a write
 * that fails while the link is running.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

class SocketLink implements Runnable, Constants
{
	private StreamConnection stream = null;
	private DataInputStream input = null;
	private DataOutputStream output= null;
	
	public static final String SERVER_HOST = "203.0.113.10";
	public static final String SERVER_PORT = "7326";
	public static final String SEPARATOR   = "|";
	
	/**
	 * Holds both the header and the body; its length caps the accepted body length at 2500 bytes.
	 */
	byte[] buffer      = new byte[2500];
	
	int    body_len    = 0;
	/**
	 * Zero means read a header and any other value means read a body; written both by setState on
	 * the caller's thread and by the reader thread.
	 */
	int    state;
	int     nextState;
	
	GameCanvas app     = null;
	Thread worker      = null;
	
	volatile boolean running = true;
	boolean isClosed   = false;
	
	/**
	 * Unread remainder of the current message and its separator, consumed token by token by
	 * nextToken.
	 */
	String split       = "";
	char   separator;
	public SocketLink( GameCanvas app )
	{
		this.app = app;
		state = 0;
	}
	public boolean connect()
	{
		try
		{
			// An open stream makes this refuse a second connection; closeStreams nulls it so the
			// link can connect again.
			if(stream != null) return false;
			// The JAD's Ranking-Server (host:port) names the server; the constants are the fallback.
			String server = app.giant.getAppProperty("Ranking-Server");
			stream = (StreamConnection) Connector.open("socket://" + (server != null ? server : SERVER_HOST + ":" + SERVER_PORT));
			
			input  = stream.openDataInputStream();
			output = stream.openDataOutputStream();

			return true;
		}catch( Exception e)
		{
			// Closes whatever part of the connection was opened before the failure.
			closeStreams();
			app.eventCount = 5;
			app.eventIndex  = 0;
			return false;
		}
		
	}
	public void run(){
		Thread.yield();
		try
		{
			String  body       = "";
			int 	bytesReaded    = 0;
			
			
			// Loops until stop or closeStreams clears running; a reply of type 101, 102 or 103
			// clears it, so the loop exits after that reply.
			while (running)
			{
				
				body       = "";
				bytesReaded    = 0;
				
				switch ( state )
				{
					case 0 :
	
						// 헤더: 5자리 본문 길이
						while ( bytesReaded < 5 )
						{
							// read may return fewer bytes than asked, so this loops until all five
							// header bytes arrive; -1 means the peer closed.
							int n = input.read(buffer, bytesReaded,
												      5 - bytesReaded);
							if (n < 0) throw new IOException("stream closed");
							bytesReaded += n;
						}
						
						// The header is five ASCII digits, e.g. "00020" gives 20; anything
						// parseInt rejects throws and ends the link through the catch below.
						body_len =  Integer.parseInt(new String(buffer,0,5));
						if (body_len < 0 || body_len > buffer.length)
							throw new IOException("invalid body length");
						
						// Switches to the type recorded by setState; the default branch reads the
						// body whatever that type is.
						state = nextState; 
						continue;
	                  
						
					default :
						
					
						while (bytesReaded < body_len)
						{
							int n = input.read(buffer, bytesReaded,
													  body_len - bytesReaded);
							if (n < 0) throw new IOException("stream closed");
							bytesReaded += n;
						}
						state = 0; 
						body= new String( buffer, 0,body_len);
						handleMessage(body);
					
						continue;
				}
				
			}
		}
		
		catch(Exception e )
		{
			// Skipped when isClosed is set; nothing in this class sets it, so any read failure
			// stops the link and sends the screen to event 5, as a failed open does.
			if(!isClosed ){
				stop();
				state = 0; 
				app.eventCount = 5;
				app.eventIndex  = 0;
			}
		}
	}
	/**
	 * running is set again because an earlier stop cleared it; the thread starts only once the
	 * connection is open.
	 */
	public boolean start()
	{
		if(!connect()) return false;
		running = true;
		worker = new Thread (this);
		worker.start();
		return true;
		
	}
	/**
	 * The reader thread ends when it next checks running or when its read fails; the worker
	 * reference is only dropped here.
	 */
	public void stop()
	{
		running = false;
		closeStreams();
		if(worker!=null)  
			worker = null;
			
		System.gc( );
		
	}
	/**
	 * Closes output, input and connection in that order, nulling each so connect can open a new
	 * one; running is cleared first so the reader loop does not go on.
	 */
	public void closeStreams(){
		running = false;
		try {
			if(output   != null ){
				output .close() ;
				output = null;
			}
			if(input != null ){
				
				input .close() ;
				input  = null;
			}
			if(stream != null ) 
			{
				stream .close() ;
				stream  = null;
			}
		} catch (Exception e) {
			System.out.println("Socket Close Err-->"+e);
		}
		
	}
	/**
	 * 인증을 위한 전화번호 얻기
	 */
	public String getPhoneNumber( )
	{
		
		// Prepends a three-digit prefix chosen by the m.CARRIER property to the m.MIN property; a
		// missing or unknown carrier gets the 011 prefix.
		String carrier = System.getProperty("m.CARRIER");	
			
		if( "SKT".equals( carrier))
		{
			return "011"+System.getProperty("m.MIN");
		}else  if( "STI".equals( carrier))
		{
			return "017"+System.getProperty("m.MIN");
			
		}else  if( "KTF".equals( carrier))
		{
			return "016"+System.getProperty("m.MIN");
		}else  if( "HSP".equals( carrier))
		{
			return "018"+System.getProperty("m.MIN");
		}else  if( "LGT".equals( carrier))
		{
			return "019"+System.getProperty("m.MIN");
		}else  if( "010".equals( carrier))
		{
			return "010"+System.getProperty("m.MIN");
		}
		else{
			// 번호 진단 안됨 -- 기본값은 sk
			
			return "011"+System.getProperty("m.MIN");
		}
	}
	/**
	 * nid 값을 가져옴
	 */
	public String getNid( )
	{
		return System.getProperty("m.NID");
		
	}
	/**
	 * Left-pads a number to five characters, e.g. 20 becomes "00020"; a number whose text is six
	 * or more characters long yields an empty string.
	 */
	public String padNumber( int i )
	{
		
		String result = "";
		switch(( i+"").length())
		{
			case 1:
				result = "0000"+i;
				break;
			case 2:
				result = "000"+i;
				break;
			case 3:
				result = "00"+i;
				break;
			case 4:
				result = "0"+i;
				break;
			case 5:
				result = i+"";
				
				break;
		}
		return result;
	}
	/**
	 * 상태는 항상 헤더 읽기로 돌아가고
	 * 지정한 상태는 nextState에 set이된다.
	 * @param state
	 */
	public void setState(int state)
	{
		this.nextState  = state;
		this.state = 0; 
	}
	public void sendRequest( int type)
	{
		String sendPacket = "";
		int size = 0;
		String sendData = "";
		// Must come before sending, so the reader expects a body of this type when the reply
		// header arrives.
		setState(type);
		switch( type )
		{
			case 101:
				sendData = getPhoneNumber();
				break;
			case 102:
				
				// Phone number, bonus and three stage high scores, each followed by the pipe
				// except the last.
				sendData = getPhoneNumber()+SEPARATOR + app.bonus+SEPARATOR + app.highScoreStage30+SEPARATOR + app.highScoreStage31+SEPARATOR + app.highScoreStage32;
				break;
			case 103:
				sendData = getPhoneNumber();
				break;
		}
		// With a three-digit type, size counts the whole packet: the 10 covers type, two
		// separators and the five-digit size, so a 10-byte body gives size 20, field "00020" and a
		// 20-byte packet.
		int bodyLen = sendData.getBytes().length;
		size = bodyLen + 10;
		String sizeString =  padNumber(size);
		sendPacket =type+ SEPARATOR+
					 sizeString+ SEPARATOR+
					 sendData; 
		
		sendBytes( sendPacket.getBytes(), size );
	}
	public void sendBytes(byte[] data ,int size)
	{
		try
		{
			// Writes the whole array; size is not used. A failed write ends in event 5 as a failed
			// open does, unless the link is already stopped: the reader then has the reply or its
			// own failure in hand.
			output.write(data, 0, data.length);
			output.flush();
				
		}catch( Exception e1 ){
			if (running) {
				stop();
				app.eventCount = 5;
				app.eventIndex  = 0;
			}
		}
	
	}
	
	public void handleMessage( String message)
	{
		setMessage( message, SEPARATOR.charAt(0));
		
		// The first token is the reply type; nextToken needs a separator after every token it
		// returns, including the last, or substring throws and the catch in run ends the link.
		int messageType = Integer.parseInt( nextToken( ));
		switch( messageType )
		{
			case 101:  // nid 전송요청
				// Each known reply type stops the link first, so one connection serves one reply.
				stop();
				app.noticeText = nextToken();
				app.textRenderer.layoutText( app.noticeText, 0, 0, 130, 120);
				app.eventCount = 2;
				app.eventIndex  = 0;
				break;
				
			case 102 :
				stop();
				
				
				// Reads four groups, each of two cost values followed by listSize name and hit
				// pairs.
				for( int i = 0 ; i< 4 ; i++ )
				{
					
					app.costTable[i][0] = Integer.parseInt( nextToken( ));
					app.costTable[i][1] = Integer.parseInt( nextToken( ));
					for( int j = 0 ; j < app. listSize ; j++ )
					{
						app.nameList[i][j] = nextToken();
						app.hitTable[i][j] = Integer.parseInt( nextToken( ));
						// Either branch keeps the first three and last four characters around an
						// asterisk, so "abcdefghijk" becomes "abc*hijk"; a name shorter than four
						// characters makes substring throw.
						if( app.nameList[i][j].length()<11){
							app.nameList[i][j] = app.nameList[i][j].substring(0,3)+"*"+
												 app.nameList[i][j].substring(app.nameList[i][j].length()-4,app.nameList[i][j].length());
						}
						else {
							app.nameList[i][j] = app.nameList[i][j].substring(0,3)+"*"+
						     					  app.nameList[i][j].substring(app.nameList[i][j].length()-4, app.nameList[i][j].length());
						}
								
					}
				}
				app.eventCount = 4;
				app.eventIndex  = 0;
				break;
				
			case 103 :
				stop();
				// Parsed only so a non-numeric token throws; the value is discarded.
				Integer.parseInt( nextToken( ));
				app.showHelp =  false; 
				break;
			default :
				break;
		}
		// Sends the reader back to header reading; for an unknown type the link stays open and the
		// next message is read.
		state = 0;
	}
	
	public void setMessage( String message,char separator )
	{
		split = message;
		this.separator = separator;
	}
	
	public String nextToken( )
	{
		String current = "";
		// Returns the text before the first separator and drops it plus the separator from split,
		// e.g. "7|ab|" gives "7", then "ab".
		int pos = split.indexOf( separator );
		current = split.substring(0, pos);
		split   = split.substring(pos+1);
		return current;
	}
}
